/*
 * Holds the tables of server endpoints the app can talk to, picks a default table from the region
 * setting, and lazily builds up to three communication managers. The constructor runs once through
 * getInstance. It sets the URL templates that depend on the region, chooses the active server row
 * (or builds one from a system property), and fills serverTable with the active row first,
 * followed by the selectable alternatives. Each server row is a String array. Slot 0 is a display
 * label, and the later slots hold URLs in a fixed order of path roles. The three comm getters
 * share createComm, which stops the audio host, asks the app context for a new manager, binds the
 * prefetch session and attaches the service locator.
 */
package com.fenvovel.app.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.mapprefetch.PrefetchManager;
import com.fenvovel.module.AppSettings;

/**
 * Subclass of the app's CommManager. The fields it assigns (sideKeyUrl, loginUrl, navigationUrl,
 * touchUrl, serverTable, instance) are not declared here, so they come from the superclass.
 */
public final class ServerConfig extends CommManager {
  private static final String[] defaultServers = new String[] {
      "US Production", //name
          "http://app62-routing.example/nav-map-cserver/app-server",
          "http://app62-resource.example/resource-cserver/app-server", "http://app62-common.example/common-cserver/app-server",
          "socket://app62-dsrc.example:8080", "http://app62-dsrc.example:8081/dsr", "http://app62-login.example/login_startup_service",
          "http://app62-poi.example/poi_service", "http://app62-dsrc.example:8081/log",
          "http://app62-login.example/login_startup_service/app-server", "http://app62-resource.example/resource-cserver/app-server"
  };

  /**
   * Beta row with its own hosts for routing, resource, common, POI and the login app-server. It
   * keeps the default row's socket and /log entries, while its login startup entry points at a
   * host from the other beta group.
   */
  private static final String[] westBetaServers = new String[] {
      "US Production Beta WEST", //name
      "http://app6xb-west-routing.example/nav-map-cserver/app-server", "http://app6xb-west-resource.example/resource-cserver/app-server",
      "http://app6xb-west-common.example/common-cserver/app-server", "socket://app62-dsrc.example:8080",
      "http://app6xb-west-dsrc.example:8080/dsr", "http://app6xb-central-login.example/login_startup_service",
      "http://app6xb-west-poi.example/poi_service", "http://app62-dsrc.example:8081/log",
      "http://app6xb-west-login.example/login_startup_service/app-server", "http://app6xb-west-resource.example/resource-cserver/app-server"
  };

  /**
   * Same shape as the west beta row, with every per-region host swapped to the central group. The
   * socket and /log entries are the same as in the default row.
   */
  private static final String[] centralBetaServers = new String[] {
      "US Production Beta CENTRAL", //name
      "http://app6xb-central-routing.example/nav-map-cserver/app-server",
      "http://app6xb-central-resource.example/resource-cserver/app-server", "http://app6xb-central-common.example/common-cserver/app-server",
      "socket://app62-dsrc.example:8080", "http://app6xb-central-dsrc.example:8080/dsr", "http://app6xb-central-login.example/login_startup_service",
      "http://app6xb-central-poi.example/poi_service", "http://app62-dsrc.example:8081/log",
      "http://app6xb-central-login.example/login_startup_service/app-server", "http://app6xb-central-resource.example/resource-cserver/app-server"
  };
  /**
   * Holds the same eleven entries as southServers, northServers and eastServers, so choosing among
   * these four regions changes only which array object becomes active, not its contents.
   */
  private static final String[] westServers = new String[] {
      "US Production", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server", "http://servicelocator.example/resource-cserver/app-server"
  };

  /**
   * Identical in content to westServers. Two region branches in the constructor select it.
   */
  private static final String[] southServers = new String[] {
      "US Production", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server", "http://servicelocator.example/resource-cserver/app-server"
  };

  /**
   * Matches westServers in every URL slot except the final resource entry, which points at a
   * private-network address instead of the service locator host.
   */
  private static final String[] coastalDevServers = new String[] {
      "US DEV COASTAL", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server", "http://192.168.109.190:8080/resource-cserver/app-server"
  };

  /**
   * Uses one host family for every service, with the same final service-locator resource entry as
   * westServers.
   */
  private static final String[] usProduction61Servers = new String[] {
      "US Production", //name
          "http://app61-routing.example/nav-map-cserver/app-server", "http://app61-resource.example/resource-cserver/app-server",
          "http://app61-common.example/common-cserver/app-server", "socket://app61-dsrc.example:8080", "http://app61-dsrc.example:8081/dsr",
          "http://app61-login.example/login_startup_service", "http://app61-poi.example/poi_service", "http://app61-dsrc.example:8081/log",
          "http://app61-login.example/login_startup_service/app-server", "http://servicelocator.example/resource-cserver/app-server"
  };

  /**
   * Differs from westServers only in the final resource entry, so the region branch that selects
   * it changes just that one URL.
   */
  private static final String[] centralServers = new String[] {
      "US Production", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server",
          "http://APPCENTRAL22AndroidServiceLocator.example/resource-cserver/app-server"
  };

  /**
   * Same entries as westServers. Two region values select it in the constructor.
   */
  private static final String[] northServers = new String[] {
      "US Production", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server", "http://servicelocator.example/resource-cserver/app-server"
  };

  /**
   * Same entries as westServers. The region that selects it also gets the shorter serverTable
   * built in the constructor.
   */
  private static final String[] eastServers = new String[] {
      "US Production", //name
          "http://app6x-routing.example/nav-map-cserver/app-server", "http://app6x-resource.example/resource-cserver/app-server",
          "http://app6x-common.example/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr",
          "http://app6x-login.example/login_startup_service", "http://app6x-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
          "http://app6x-login.example/login_startup_service/app-server", "http://servicelocator.example/resource-cserver/app-server"
  };

  /**
   * Beta row for the north group. It shares the socket, /dsr and /log entries with westServers and
   * uses north beta hosts for everything else. It is the second row of the longer serverTable.
   */
  private static final String[] northBetaServers = new String[] {
      "US Production Beta North", //name
      "http://app6xb-north-routing.example/nav-map-cserver/app-server",
      "http://app6xb-north-resource.example/resource-cserver/app-server", "http://app6xb-north-common.example/common-cserver/app-server",
      "socket://app60-dsrc.example:8080", "http://app60-dsrc.example:8081/dsr", "http://app6xb-north-login.example/login_startup_service",
      "http://app6xb-north-poi.example/poi_service", "http://app60-dsrc.example:8081/log",
      "http://app6xb-north-login.example/login_startup_service/app-server",
      "http://app6xb-north-resource.example/resource-cserver/app-server"
  };

  /**
   * Test-environment row in which the socket entry and the /dsr and /log entries sit on adjacent
   * ports of one host: the socket is one below the HTTP port.
   */
  private static final String[] usQaBetaInternetServers = new String[] {
      "US QA Beta Internet", //name
          "http://t-app60-rim-routing.example:8080/nav-map-cserver/app-server",
          "http://t-app60-rim-resource.example:8080/resource-cserver/app-server",
          "http://t-app60-rim-common.example:8080/common-cserver/app-server", "socket://t-app6dsrc.example:8811", "http://t-app6dsrc.example:8812/dsr",
          "http://t-app60-rim-login.example:8080/login_startup_service", "http://t-app60-rim-poi.example:8080/poi_service",
          "http://t-app6dsrc.example:8812/log", "http://t-app60-rim-login.example:8080/login_startup_service/app-server",
          "http://t-app60-rim-resource.example:8080/resource-cserver/app-server"
  };

  /**
   * Routes every HTTP service through one address on port 80, and the socket, /dsr and /log
   * entries through a second address.
   */
  private static final String[] featurePoolQaServers = new String[] {
      "US QA Internet (Feature Pool)", //name
          "http://203.0.113.146:80/nav-map-cserver/app-server", "http://203.0.113.146:80/resource-cserver/app-server",
          "http://203.0.113.146:80/common-cserver/app-server", "socket://203.0.113.56:8811", "http://203.0.113.56:8812/dsr",
          "http://203.0.113.146:80/login_startup_service", "http://203.0.113.146:80/poi_service", "http://203.0.113.56:8812/log",
          "http://203.0.113.146:80/login_startup_service/app-server", "http://203.0.113.146:80/resource-cserver/app-server"
  };

  /**
   * A single named host on port 8080 serves all HTTP roles. The socket, /dsr and /log entries
   * reuse the same second address as the preceding row.
   */
  private static final String[] mainQaServers = new String[] {
      "US QA Internet (Feature Pool For Main)", //name
          "http://hqd-app6xmain.example:8080/nav-map-cserver/app-server", "http://hqd-app6xmain.example:8080/resource-cserver/app-server",
          "http://hqd-app6xmain.example:8080/common-cserver/app-server", "socket://203.0.113.56:8811", "http://203.0.113.56:8812/dsr",
          "http://hqd-app6xmain.example:8080/login_startup_service", "http://hqd-app6xmain.example:8080/poi_service", "http://203.0.113.56:8812/log",
          "http://hqd-app6xmain.example:8080/login_startup_service/app-server", "http://hqd-app6xmain.example:8080/resource-cserver/app-server"
  };

  /**
   * Routing and common share one host, resource has its own, and login startup plus POI share a
   * third. The socket, /dsr and /log entries use the shared QA socket host.
   */
  private static final String[] featurePoolQa2Servers = new String[] {
      "US QA Internet (Feature Pool)", //name
          "http://qa01-routingc.example:8080/nav-map-cserver/app-server", "http://qa03-resourcec.example:8080/resource-cserver/app-server",
          "http://qa01-routingc.example:8080/common-cserver/app-server", "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr",
          "http://qa13-poic.example:8080/login_startup_service", "http://qa13-poic.example:8080/poi_service",
          "http://qa11-dsrc.example:8812/log", "http://qa13-poic.example:8080/login_startup_service/app-server",
          "http://qa03-resourcec.example:8080/resource-cserver/app-server"
  };

  /**
   * Same as the previous row except that both resource entries point at a separate port-80 host.
   */
  private static final String[] southQaServers = new String[] {
      "US QA Internet for South (Feature Pool)", //name
          "http://qa01-routingc.example:8080/nav-map-cserver/app-server", "http://dev-app61studio-03.example:80/resource-cserver/app-server",
          "http://qa01-routingc.example:8080/common-cserver/app-server", "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr",
          "http://qa13-poic.example:8080/login_startup_service", "http://qa13-poic.example:8080/poi_service",
          "http://qa11-dsrc.example:8812/log", "http://qa13-poic.example:8080/login_startup_service/app-server",
          "http://dev-app61studio-03.example:80/resource-cserver/app-server"
  };

  /**
   * All HTTP roles on one address and port, with the socket, /dsr and /log entries on the shared
   * QA socket host.
   */
  private static final String[] usQaFeaturePoolServers = new String[] {
      "US QA Internet (Feature Pool)", //name
          "http://203.0.113.209:8080/nav-map-cserver/app-server", "http://203.0.113.209:8080/resource-cserver/app-server",
          "http://203.0.113.209:8080/common-cserver/app-server", "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr",
          "http://203.0.113.209:8080/login_startup_service", "http://203.0.113.209:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://203.0.113.209:8080/login_startup_service/app-server", "http://203.0.113.209:8080/resource-cserver/app-server"
  };

  /**
   * Splits the HTTP roles across two adjacent addresses: routing, common and resource on the
   * first, login and POI on the second. The socket, /dsr and /log entries use the shared QA host.
   */
  private static final String[] personalTestServers = new String[] {
      "Jordan test server", //name
          "http://203.0.113.173:80/nav-map-cserver/app-server", "http://203.0.113.173:80/resource-cserver/app-server",
          "http://203.0.113.173:80/common-cserver/app-server", "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr",
          "http://203.0.113.172:80/login_startup_service", "http://203.0.113.172:80/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://203.0.113.172:80/login_startup_service/app-server", "http://203.0.113.173:80/resource-cserver/app-server"
  };

  /**
   * Routing, common and resource go to one host and login plus POI to a second. The socket, /dsr
   * and /log entries use the shared QA host.
   */
  private static final String[] northFpQaServers = new String[] {
      "US QA Internet (North FP)", //name
          "http://hqd-app61studio-02.example:8080/nav-map-cserver/app-server",
          "http://hqd-app61studio-02.example:8080/resource-cserver/app-server", "http://hqd-app61studio-02.example:8080/common-cserver/app-server",
          "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr", "http://hqd-app61studio-01.example:8080/login_startup_service",
          "http://hqd-app61studio-01.example:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://hqd-app61studio-01.example:8080/login_startup_service/app-server",
          "http://hqd-app61studio-02.example:8080/resource-cserver/app-server"
  };

  /**
   * Same split as the north FP row, on a different pair of hosts.
   */
  private static final String[] eastFp2QaServers = new String[] {
      "US QA Internet (East FP_2)", //name
          "http://dev-app61studio-02.example:8080/nav-map-cserver/app-server",
          "http://dev-app61studio-02.example:8080/resource-cserver/app-server", "http://dev-app61studio-02.example:8080/common-cserver/app-server",
          "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr", "http://dev-app61studio-01.example:8080/login_startup_service",
          "http://dev-app61studio-01.example:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://dev-app61studio-01.example:8080/login_startup_service/app-server",
          "http://dev-app61studio-02.example:8080/resource-cserver/app-server"
  };

  /**
   * Each of routing, resource and common has its own port on one host, and login and POI use port
   * 8080 on that host. The entries match eastFpQaServers apart from the label.
   */
  private static final String[] northInternet2QaServers = new String[] {
      "US QA Internet2 (North FP)", //name
          "http://dev-app60porting-05.example:40004/nav-map-cserver/app-server",
          "http://dev-app60porting-05.example:40006/resource-cserver/app-server",
          "http://dev-app60porting-05.example:40005/common-cserver/app-server", "socket://qa11-dsrc.example:8811",
          "http://qa11-dsrc.example:8812/dsr", "http://dev-app60porting-05.example:8080/login_startup_service",
          "http://dev-app60porting-05.example:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://dev-app60porting-05.example:8080/login_startup_service/app-server",
          "http://dev-app60porting-05.example:40006/resource-cserver/app-server"
  };

  /**
   * Entries identical to northInternet2QaServers apart from the label. It is listed in the shorter
   * serverTable.
   */
  private static final String[] eastFpQaServers = new String[] {
      "US QA Internet (East FP)", //name
          "http://dev-app60porting-05.example:40004/nav-map-cserver/app-server",
          "http://dev-app60porting-05.example:40006/resource-cserver/app-server",
          "http://dev-app60porting-05.example:40005/common-cserver/app-server", "socket://qa11-dsrc.example:8811",
          "http://qa11-dsrc.example:8812/dsr", "http://dev-app60porting-05.example:8080/login_startup_service",
          "http://dev-app60porting-05.example:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://dev-app60porting-05.example:8080/login_startup_service/app-server",
          "http://dev-app60porting-05.example:40006/resource-cserver/app-server"
  };

  /**
   * Every HTTP role on one host and port, with the socket, /dsr and /log entries on the shared QA
   * host.
   */
  private static final String[] usQaIntranetServers = new String[] {
      "US QA Intranet", //name
          "http://d-app6x-1.example:8080/nav-map-cserver/app-server", "http://d-app6x-1.example:8080/resource-cserver/app-server",
          "http://d-app6x-1.example:8080/common-cserver/app-server", "socket://qa11-dsrc.example:8811", "http://qa11-dsrc.example:8812/dsr",
          "http://d-app6x-1.example:8080/login_startup_service", "http://d-app6x-1.example:8080/poi_service", "http://qa11-dsrc.example:8812/log",
          "http://d-app6x-1.example:8080/login_startup_service/app-server", "http://d-app6x-1.example:8080/resource-cserver/app-server"
  };

  /**
   * Stage row in the same port pattern as the test-internet rows: the socket sits one port below
   * the HTTP port used by /dsr and /log. Both serverTable variants include it.
   */
  private static final String[] usStageServers = new String[] {
      "US Stage", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server",
          "http://s-app60-rim-resource.example:8080/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://s-app60-rim-login.example:8080/login_startup_service", "http://s-app60-rim-poi.example:8080/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://s-app60-rim-login.example:8080/login_startup_service/app-server",
          "http://s-app60-rim-resource.example:8080/resource-cserver/app-server"
  };

  /**
   * Unlike most rows, the socket, /dsr and /log entries all use the same port here, 8811, instead
   * of HTTP being one above the socket.
   */
  private static final String[] usTestInternetServers = new String[] {
      "US Test Internet", //name
          "http://t-app60-rim-routing.example:8080/nav-map-cserver/app-server",
          "http://t-app60-rim-resource.example:8080/resource-cserver/app-server",
          "http://t-app60-rim-common.example:8080/common-cserver/app-server", "socket://t-app6dsrc.example:8811", "http://t-app6dsrc.example:8811/dsr",
          "http://t-app60-rim-login.example:8080/login_startup_service", "http://t-app60-rim-poi.example:8080/poi_service",
          "http://t-app6dsrc.example:8811/log", "http://t-app60-rim-login.example:8080/login_startup_service/app-server",
          "http://t-app60-rim-resource.example:8080/resource-cserver/app-server"
  };

  /**
   * Private-network row in which each role has its own address. The socket, /dsr and /log entries
   * share one address and one port.
   */
  private static final String[] usTestIntranetServers = new String[] {
      "US Test Intranet", //name
          "http://192.168.86.180:8080/nav-map-cserver/app-server", "http://192.168.86.179:8080/resource-cserver/app-server",
          "http://192.168.86.175:8080/common-cserver/app-server", "socket://192.168.86.171:8811", "http://192.168.86.171:8811/dsr",
          "http://192.168.86.173:8080/login_startup_service", "http://192.168.86.178:8080/poi_service", "http://192.168.86.171:8811/log",
          "http://192.168.86.173:8080/login_startup_service/app-server", "http://192.168.86.179:8080/resource-cserver/app-server"
  };

  /**
   * Routing and common share an address, resource has another, and login plus POI a third. The
   * /dsr and /log entries use port 8816 on a fourth address, apart from the socket host.
   */
  private static final String[] usDevInternetServers = new String[] {
      "US DEV Internet", //name
          "http://203.0.113.93:8080/nav-map-cserver/app-server", "http://203.0.113.86:8080/resource-cserver/app-server",
          "http://203.0.113.93:8080/common-cserver/app-server", "socket://203.0.113.56:8811", "http://203.0.113.73:8816/dsr",
          "http://203.0.113.107:8080/login_startup_service", "http://203.0.113.107:8080/poi_service", "http://203.0.113.73:8816/log",
          "http://203.0.113.107:8080/login_startup_service/app-server", "http://203.0.113.86:8080/resource-cserver/app-server"
  };

  /**
   * All HTTP roles on one private address. The socket, /dsr and /log entries sit on a different
   * subnet address with ports 8811 and 8812.
   */
  private static final String[] intranetQa96Servers = new String[] {
      "US QA Intranet", //name
          "http://192.168.96.211:8080/nav-map-cserver/app-server", "http://192.168.96.211:8080/resource-cserver/app-server",
          "http://192.168.96.211:8080/common-cserver/app-server", "socket://192.168.86.20:8811", "http://192.168.86.20:8812/dsr",
          "http://192.168.96.211:8080/login_startup_service", "http://192.168.96.211:8080/poi_service", "http://192.168.86.20:8812/log",
          "http://192.168.96.211:8080/login_startup_service/app-server", "http://192.168.96.211:8080/resource-cserver/app-server"
  };

  /**
   * Routing and common on one address, resource on another, and login plus POI on the same address
   * as the socket group's subnet.
   */
  private static final String[] intranetQa117Servers = new String[] {
      "US QA Intranet", //name
          "http://192.168.117.212:8080/nav-map-cserver/app-server", "http://192.168.117.216:8080/resource-cserver/app-server",
          "http://192.168.117.212:8080/common-cserver/app-server", "socket://192.168.86.20:8811", "http://192.168.86.20:8812/dsr",
          "http://192.168.86.22:8080/login_startup_service", "http://192.168.86.22:8080/poi_service", "http://192.168.86.20:8812/log",
          "http://192.168.86.22:8080/login_startup_service/app-server", "http://192.168.117.216:8080/resource-cserver/app-server"
  };

  /**
   * Per-role ports on one private host, mirroring northInternet2QaServers. The entries are
   * identical to eastIntranetServers apart from the label.
   */
  private static final String[] northIntranetServers = new String[] {
      "US QA Intranet (North FP)", //name
          "http://192.168.86.181:40004/nav-map-cserver/app-server", "http://192.168.86.181:40006/resource-cserver/app-server",
          "http://192.168.86.181:40005/common-cserver/app-server", "socket://192.168.86.20:8811", "http://192.168.86.20:8812/dsr",
          "http://192.168.86.181:8080/login_startup_service", "http://192.168.86.181:8080/poi_service", "http://192.168.86.20:8812/log",
          "http://192.168.86.181:8080/login_startup_service/app-server", "http://192.168.86.181:40006/resource-cserver/app-server"
  };

  /**
   * Same entries as northIntranetServers. It is the second row of the shorter serverTable.
   */
  private static final String[] eastIntranetServers = new String[] {
      "US QA Intranet (East FP)", //name
          "http://192.168.86.181:40004/nav-map-cserver/app-server", "http://192.168.86.181:40006/resource-cserver/app-server",
          "http://192.168.86.181:40005/common-cserver/app-server", "socket://192.168.86.20:8811", "http://192.168.86.20:8812/dsr",
          "http://192.168.86.181:8080/login_startup_service", "http://192.168.86.181:8080/poi_service", "http://192.168.86.20:8812/log",
          "http://192.168.86.181:8080/login_startup_service/app-server", "http://192.168.86.181:40006/resource-cserver/app-server"
  };

  /**
   * Routing/common, resource, and login/POI each on their own address. The /dsr and /log entries
   * use port 8816 on yet another address, while the socket uses the shared one.
   */
  private static final String[] usDevIntranetServers = new String[] {
      "US DEV Intranet", //name
          "http://192.168.117.183:8080/nav-map-cserver/app-server", "http://192.168.117.190:8080/resource-cserver/app-server",
          "http://192.168.117.183:8080/common-cserver/app-server", "socket://192.168.86.20:8811", "http://192.168.109.21:8816/dsr",
          "http://192.168.117.181:8080/login_startup_service", "http://192.168.117.181:8080/poi_service", "http://192.168.109.21:8816/log",
          "http://192.168.117.181:8080/login_startup_service/app-server", "http://192.168.117.190:8080/resource-cserver/app-server"
  };

  /**
   * Routing, resource and common use port 9443 on one host, login and POI port 8080 on the same
   * host. The /dsr and /log entries point at two different hosts.
   */
  private static final String[] xaDevSouthServers = new String[] {
      "XA_DEV_SOUTH_FP (Feature Pool For XA)", //name
          "http://hqd-app60south.example:9443/nav-map-cserver/app-server",
          "http://hqd-app60south.example:9443/resource-cserver/app-server",
          "http://hqd-app60south.example:9443/common-cserver/app-server", "socket://203.0.113.56:8811", "http://t-app6dsrc.example:8811/dsr",
          "http://hqd-app60south.example:8080/login_startup_service", "http://hqd-app60south.example:8080/poi_service",
          "http://192.168.86.20:8812/log", "http://hqd-app60south.example:8080/login_startup_service/app-server",
          "http://hqd-app60south.example:9443/resource-cserver/app-server"
  };

  /**
   * Carries a twelfth element equal to the resource entry before it, so a loop over the whole
   * array sees the resource URL twice. Routing, common and resource use ports 6002, 7002 and 9002.
   */
  private static final String[] xaStageServers = new String[] {
      "XA STAGE Server", //name
          "http://192.168.86.98:6002/nav-map-cserver/app-server", "http://192.168.86.98:9002/resource-cserver/app-server",
          "http://192.168.86.98:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://192.168.86.98:8080/login_startup_service", "http://192.168.86.98:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://192.168.86.98:8080/login_startup_service/app-server", "http://192.168.86.98:9002/resource-cserver/app-server"
          , "http://192.168.86.98:9002/resource-cserver/app-server"
  };

  /**
   * Per-role ports on one host, as in the north internet2 row, with /dsr and /log on the stage
   * socket host.
   */
  private static final String[] xaStage86Servers = new String[] {
      "XA STAGE Server_86.109", //name
          "http://dev-app60porting-03.example:40004/nav-map-cserver/app-server",
          "http://dev-app60porting-03.example:40006/resource-cserver/app-server",
          "http://dev-app60porting-03.example:40005/common-cserver/app-server", "socket://app60-dsrc.example:8080",
          "http://s-app6dsrc.example:8812/dsr", "http://dev-app60porting-03.example:8080/login_startup_service",
          "http://dev-app60porting-03.example:8080/poi_service", "http://s-app6dsrc.example:8812/log",
          "http://dev-app60porting-03.example:8080/login_startup_service/app-server",
          "http://dev-app60porting-03.example:40006/resource-cserver/app-server"
  };

  /**
   * Twelve elements, the last repeating the resource entry. Ports follow the 6002/9002/7002/8080
   * pattern used by several XA rows.
   */
  private static final String[] xaDev214_42Servers = new String[] {
      "XA DEV Server_214.42", //name
          "http://172.16.214.42:6002/nav-map-cserver/app-server", "http://172.16.214.42:9002/resource-cserver/app-server",
          "http://172.16.214.42:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.42:8080/login_startup_service", "http://172.16.214.42:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.42:8080/login_startup_service/app-server", "http://172.16.214.42:9002/resource-cserver/app-server"
          , "http://172.16.214.42:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements. Every port here is the usual XA port shifted into the 56080 to 59080 range,
   * and the socket entry uses port 58080.
   */
  private static final String[] xaDev214_52Servers = new String[] {
      "XA DEV Server_214.52", //name
          "http://172.16.214.52:56080/nav-map-cserver/app-server", "http://172.16.214.52:59080/resource-cserver/app-server",
          "http://172.16.214.52:57080/common-cserver/app-server", "socket://app60-dsrc.example:58080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.52:58080/login_startup_service", "http://172.16.214.52:58080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.52:58080/login_startup_service/app-server", "http://172.16.214.52:59080/resource-cserver/app-server"
          , "http://172.16.214.52:59080/resource-cserver/app-server"
  };

  /**
   * Twelve elements. The routing, resource, common and login/POI roles use four consecutive ports,
   * 8989 to 8992, on one address.
   */
  private static final String[] xaDev214_62Servers = new String[] {
      "XA DEV Server_214.62", //name
          "http://172.16.214.62:8990/nav-map-cserver/app-server", "http://172.16.214.62:8991/resource-cserver/app-server",
          "http://172.16.214.62:8989/common-cserver/app-server", "socket://app60-dsrc.example:58080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.62:8992/login_startup_service", "http://172.16.214.62:8992/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.62:8992/login_startup_service/app-server", "http://172.16.214.62:8991/resource-cserver/app-server"
          , "http://172.16.214.62:8991/resource-cserver/app-server"
  };

  /**
   * Twelve elements. Every HTTP role on a single port, 8888, with /dsr and /log on the shared XA
   * logging address.
   */
  private static final String[] xaDev214_51_8888Servers = new String[] {
      "XA DEV Server_214.51:8888", //name
          "http://172.16.214.51:8888/nav-map-cserver/app-server", "http://172.16.214.51:8888/resource-cserver/app-server",
          "http://172.16.214.51:8888/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.51:8888/login_startup_service", "http://172.16.214.51:8888/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.51:8888/login_startup_service/app-server", "http://172.16.214.51:8888/resource-cserver/app-server"
          , "http://172.16.214.51:8888/resource-cserver/app-server"
  };

  /**
   * Twelve elements, following the 6002/9002/7002/8080 port layout.
   */
  private static final String[] xaDev214_51Servers = new String[] {
      "XA DEV Server_214.51", //name
          "http://172.16.214.51:6002/nav-map-cserver/app-server", "http://172.16.214.51:9002/resource-cserver/app-server",
          "http://172.16.214.51:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.51:8080/login_startup_service", "http://172.16.214.51:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.51:8080/login_startup_service/app-server", "http://172.16.214.51:9002/resource-cserver/app-server"
          , "http://172.16.214.51:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements, following the 6002/9002/7002/8080 port layout.
   */
  private static final String[] xaDev214_50Servers = new String[] {
      "XA DEV Server_214.50", //name
          "http://172.16.214.50:6002/nav-map-cserver/app-server", "http://172.16.214.50:9002/resource-cserver/app-server",
          "http://172.16.214.50:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.50:8080/login_startup_service", "http://172.16.214.50:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.50:8080/login_startup_service/app-server", "http://172.16.214.50:9002/resource-cserver/app-server"
          , "http://172.16.214.50:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements. Each port of the standard XA layout has a leading 1 added, for example 6002
   * becoming 16002. The /log entry uses port 18812 while /dsr stays on 8812.
   */
  private static final String[] xaDev214_50_18080Servers = new String[] {
      "XA DEV Server_214.50:18080", //name
          "http://172.16.214.50:16002/nav-map-cserver/app-server", "http://172.16.214.50:19002/resource-cserver/app-server",
          "http://172.16.214.50:17002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.50:18080/login_startup_service", "http://172.16.214.50:18080/poi_service",
          "http://172.16.100.88:18812/log", "http://172.16.214.50:18080/login_startup_service/app-server",
          "http://172.16.214.50:19002/resource-cserver/app-server"
          , "http://172.16.214.50:19002/resource-cserver/app-server"
  };

  /**
   * Twelve elements, following the 6002/9002/7002/8080 port layout.
   */
  private static final String[] xaDev214_46Servers = new String[] {
      "XA DEV Server_214.46", //name
          "http://172.16.214.46:6002/nav-map-cserver/app-server", "http://172.16.214.46:9002/resource-cserver/app-server",
          "http://172.16.214.46:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.46:8080/login_startup_service", "http://172.16.214.46:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.46:8080/login_startup_service/app-server", "http://172.16.214.46:9002/resource-cserver/app-server"
          , "http://172.16.214.46:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements, using the 56080 to 59080 port range on the same address as
   * xaDev214_46Servers.
   */
  private static final String[] xaDev214_46_59080Servers = new String[] {
      "XA DEV Server_214.46_59080", //name
          "http://172.16.214.46:56080/nav-map-cserver/app-server", "http://172.16.214.46:59080/resource-cserver/app-server",
          "http://172.16.214.46:57080/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.46:58080/login_startup_service", "http://172.16.214.46:58080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.46:58080/login_startup_service/app-server", "http://172.16.214.46:59080/resource-cserver/app-server"
          , "http://172.16.214.46:59080/resource-cserver/app-server"
  };

  /**
   * Twelve elements, following the 6002/9002/7002/8080 port layout.
   */
  private static final String[] xaDev214_45Servers = new String[] {
      "XA DEV Server_214.45", //name
          "http://172.16.214.45:6002/nav-map-cserver/app-server", "http://172.16.214.45:9002/resource-cserver/app-server",
          "http://172.16.214.45:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.45:8080/login_startup_service", "http://172.16.214.45:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.45:8080/login_startup_service/app-server", "http://172.16.214.45:9002/resource-cserver/app-server"
          , "http://172.16.214.45:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements, following the 6002/9002/7002/8080 port layout.
   */
  private static final String[] xaDev214_63Servers = new String[] {
      "XA DEV Server_214.63", //name
          "http://172.16.214.63:6002/nav-map-cserver/app-server", "http://172.16.214.63:9002/resource-cserver/app-server",
          "http://172.16.214.63:7002/common-cserver/app-server", "socket://app60-dsrc.example:8080", "http://172.16.100.88:8812/dsr",
          "http://172.16.214.63:8080/login_startup_service", "http://172.16.214.63:8080/poi_service", "http://172.16.100.88:8812/log",
          "http://172.16.214.63:8080/login_startup_service/app-server", "http://172.16.214.63:9002/resource-cserver/app-server"
          , "http://172.16.214.63:9002/resource-cserver/app-server"
  };

  /**
   * Twelve elements. One named host on port 8080 serves every HTTP role, and /dsr and /log use the
   * test socket host on 8811.
   */
  private static final String[] xaDev214_44Servers = new String[] {
      "XA DEV Server_214.44", //name
          "http://cserverdev02.software.example:8080/nav-map-cserver/app-server",
          "http://cserverdev02.software.example:8080/resource-cserver/app-server",
          "http://cserverdev02.software.example:8080/common-cserver/app-server", "socket://app60-dsrc.example:8080",
          "http://t-app6dsrc.example:8811/dsr", "http://cserverdev02.software.example:8080/login_startup_service",
          "http://cserverdev02.software.example:8080/poi_service", "http://t-app6dsrc.example:8811/log",
          "http://cserverdev02.software.example:8080/login_startup_service/app-server",
          "http://cserverdev02.software.example:8080/resource-cserver/app-server"
          , "http://cserverdev02.software.example:8080/resource-cserver/app-server"
  };

  /**
   * Keeps stage routing, common, socket, /dsr and /log, and moves resource, login and POI to a
   * local port-80 host.
   */
  private static final String[] localApp01Servers = new String[] {
      "Local App 01", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server", "http://Dev-apptest-01.example:80/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://Dev-apptest-01.example:80/login_startup_service", "http://Dev-apptest-01.example:80/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://Dev-apptest-01.example:80/login_startup_service/app-server",
          "http://Dev-apptest-01.example:80/resource-cserver/app-server"
  };

  /**
   * Same pattern as localApp01Servers with a different local host.
   */
  private static final String[] localApp02Servers = new String[] {
      "Local App 02", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server", "http://Dev-apptest-02.example:80/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://Dev-apptest-02.example:80/login_startup_service", "http://Dev-apptest-02.example:80/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://Dev-apptest-02.example:80/login_startup_service/app-server",
          "http://Dev-apptest-02.example:80/resource-cserver/app-server"
  };

  /**
   * Same pattern as localApp01Servers, except that the local host listens on 8080 rather than 80.
   */
  private static final String[] localApp03Servers = new String[] {
      "Local App 03", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server", "http://hqd-apptest-03.example:8080/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://hqd-apptest-03.example:8080/login_startup_service", "http://hqd-apptest-03.example:8080/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://hqd-apptest-03.example:8080/login_startup_service/app-server",
          "http://hqd-apptest-03.example:8080/resource-cserver/app-server"
  };

  /**
   * Same pattern as localApp01Servers with a different local host on port 80.
   */
  private static final String[] localApp04Servers = new String[] {
      "Local App 04", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server", "http://dev-apptest-04.example:80/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://dev-apptest-04.example:80/login_startup_service", "http://dev-apptest-04.example:80/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://dev-apptest-04.example:80/login_startup_service/app-server",
          "http://dev-apptest-04.example:80/resource-cserver/app-server"
  };

  /**
   * Same pattern as localApp01Servers with a different local host on port 80.
   */
  private static final String[] localApp05Servers = new String[] {
      "Local App 05", //name
          "http://s-app60-rim-routing.example:8080/nav-map-cserver/app-server", "http://dev-apptest-05.example:80/resource-cserver/app-server",
          "http://s-app60-rim-common.example:8080/common-cserver/app-server", "socket://s-app6dsrc.example:8811", "http://s-app6dsrc.example:8812/dsr",
          "http://dev-apptest-05.example:80/login_startup_service", "http://dev-apptest-05.example:80/poi_service",
          "http://s-app6dsrc.example:8812/log", "http://dev-apptest-05.example:80/login_startup_service/app-server",
          "http://dev-apptest-05.example:80/resource-cserver/app-server"
  };

  /**
   * Static, so every construction overwrites it. The constructor then places it as row 0 of
   * serverTable, whichever table variant is built.
   */
  private static String[] activeServers;

  /**
   * Protected so that instances come from getInstance or a subclass.
   * AppSettings.getInstance().region is read fresh in every branch test rather than cached in a
   * local.
   */
  protected ServerConfig() {
    // This chain chooses which carrier path segment appears in the side-key URL. Every comparison
    // here ignores case, so a region of any letter case matches its branch.
    if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // The {login.http} token is kept literally in the string. Nothing in this class replaces it.
      sideKeyUrl = "{login.http}/sprint/goToJsp.do?jsp=CheckSideKey";
    }
    else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Same template as the first branch, with this region's path segment.
      sideKeyUrl = "{login.http}/boost/goToJsp.do?jsp=CheckSideKey";
    }
    else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Same template, different path segment.
      sideKeyUrl = "{login.http}/t_mobile/goToJsp.do?jsp=CheckSideKey";
    }
    else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Same template, different path segment.
      sideKeyUrl = "{login.http}/uscc/goToJsp.do?jsp=CheckSideKey";
    }
    else if ("Rogers".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Same template, different path segment.
      sideKeyUrl = "{login.http}/rogers/goToJsp.do?jsp=CheckSideKey";
    }
    else if ("BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Same template, different path segment.
      sideKeyUrl = "{login.http}/bellmob/goToJsp.do?jsp=CheckSideKey";
    }
    else {
      // Fallback for a region matching none of the six values above, including a region spelled
      // differently from every branch.
      sideKeyUrl = "{login.http}/att/goToJsp.do?jsp=CheckSideKey";
    }
    // The login URL is the same for every region.
    loginUrl = "{login.http}/touch/startup.do";

    // pick the default server set for the current region
    if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)
        || "cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {
      // Only this first test of the server-selection chain ignores case. Every later branch uses
      // equals, so a region that matched its side-key branch in a different letter case still
      // falls through here to defaultServers.
      activeServers = southServers;
    }
    else if ("Boost".equals(AppSettings.getInstance().region)) {
      // Same row as the branch above, chosen by an exact-case match.
      activeServers = southServers;
    }
    else if ("T-Mobile".equals(AppSettings.getInstance().region)) {
      // Exact-case match only.
      activeServers = westServers;
    }
    else if ("USCC".equals(AppSettings.getInstance().region)) {
      // The one region row whose content differs from the west, south, north and east rows, in its
      // last resource entry.
      activeServers = centralServers;
    }
    else if ("Rogers".equals(AppSettings.getInstance().region)
        || "Fido".equals(AppSettings.getInstance().region)) {
      // Either of two exact-case region values selects this row.
      activeServers = northServers;
    }
    else if ("BellMob".equals(AppSettings.getInstance().region)) {
      // This region also triggers the shorter serverTable further down.
      activeServers = eastServers;
    }
    else {
      // Reached for a null-free region that matches no branch above, for example a lowercase
      // spelling of any value except the first branch's.
      activeServers = defaultServers;
    }
    // A setting (system property com.fenvovel.app.android.servers = host:port) points the servers at the
    // servers' stand-in (stubs/server) on that machine.
    String standIn = System.getProperty("com.fenvovel.app.android.servers");
    // An empty property value is ignored, so the region's row stays active. Only a non-empty value
    // replaces it.
    if (standIn != null && standIn.length() > 0) {
      // Runs after the region choice, so the property overrides every region. The replaced row
      // still becomes serverTable row 0 below.
      activeServers = standInServers(standIn);
    }
    // The condition compares two string literals, so the same branch is taken on every run and
    // touchUrl is set only in that branch.
    if ("6.2.01".startsWith("6.2")) {
      // Both URLs are templates on the {poi.http} token, differing only in the jsp parameter.
      navigationUrl = "{poi.http}/touch62/goToJsp.do?pageRegion=NA&jsp=DriveToWrap";
      // Set only in this branch. The else branch leaves touchUrl as the superclass holds it.
      touchUrl = "{poi.http}/touch62/goToJsp.do?pageRegion=NA&jsp=ThirdPartAction";
    }
    else {
      // Uses the touch path rather than touch62 and sets navigationUrl only.
      navigationUrl = "{poi.http}/touch/goToJsp.do?pageRegion=NA&jsp=DriveToWrap";
    }

    // Exact-case test, matching the server-selection branches rather than the case-insensitive
    // side-key chain.
    if ("BellMob".equals(AppSettings.getInstance().region)) {
      // Shorter table: the active row, then east and shared test rows, ending with two XA rows.
      // Index 0 is always the active row, so positions shift by one compared with listing the
      // alternatives alone.
      serverTable = new String[][] { activeServers, eastIntranetServers, eastFpQaServers,
          eastFp2QaServers, usQaBetaInternetServers, usStageServers, usTestInternetServers,
          usTestIntranetServers, xaDev214_51_8888Servers, xaDev214_50_18080Servers };
    }
    else {
      // Longer table for every other region. The active row comes first, then the north, QA,
      // stage, test, dev, local and XA rows in a fixed order, so code that picks a row by index
      // depends on this ordering.
      serverTable = new String[][] { activeServers, northBetaServers, northIntranetServers,
          northFpQaServers, northInternet2QaServers, usQaFeaturePoolServers, mainQaServers,
          southQaServers, usQaBetaInternetServers, usStageServers, usTestInternetServers, usTestIntranetServers,
          personalTestServers, usDevInternetServers,
          usDevIntranetServers, localApp01Servers, localApp02Servers, localApp03Servers,
          localApp04Servers, localApp05Servers, xaDevSouthServers, xaDev214_42Servers,
          xaDev214_44Servers, xaDev214_45Servers, xaDev214_46Servers, xaDev214_46_59080Servers,
          xaDev214_50Servers, xaDev214_50_18080Servers, xaDev214_51Servers, xaDev214_51_8888Servers,
          xaDev214_52Servers, xaDev214_62Servers, xaDev214_63Servers, xaStageServers, xaStage86Servers };
    }
  }

  /** A server row whose URLs all point at the stand-in at host:port (the speech socket at port + 1). */
  private static String[] standInServers(String hostPort) {
    // lastIndexOf splits at the final colon, so with input box:9000 the host is box and the port
    // text is 9000. Input without a colon gives -1, and the substring call below then throws
    // StringIndexOutOfBoundsException.
    int colon = hostPort.lastIndexOf(':');
    // Everything before the last colon, possibly including earlier colons, becomes the host for
    // the socket entry.
    String host = hostPort.substring(0, colon);
    // Throws NumberFormatException for a non-numeric port, which propagates out of the constructor
    // and so out of getInstance.
    int port = Integer.parseInt(hostPort.substring(colon + 1));
    // Every HTTP role reuses the exact host:port text given, not the parsed parts. Only the socket
    // entry is rebuilt from host and the parsed number.
    String http = "http://" + hostPort;
    return new String[] { "Stand-in " + hostPort, http + "/nav-map-cserver/app-server",
        http + "/resource-cserver/app-server", http + "/common-cserver/app-server",
        "socket://" + host + ":" + (port + 1), http + "/dsr", http + "/login_startup_service",
        http + "/poi_service", http + "/log", http + "/login_startup_service/app-server",
        http + "/resource-cserver/app-server" };
  }

  /**
   * Lazy singleton: the first call builds ServerConfig and runs all the region and property logic.
   * Later calls return the same object, so changes to region or the property afterwards have no
   * effect. The method is not synchronized.
   */
  public static CommManager getInstance() {
    // instance is assigned only here, with a new ServerConfig.
    if (ServerConfig.instance == null) {
      // Construction also assigns the static activeServers, so a second construction would replace
      // the row shared by every instance.
      ServerConfig.instance = new ServerConfig();
    }
    // Returned as the app CommManager type, not as ServerConfig.
    return instance;
  }

  /**
   * Shared by all three getters. A caller passes null for secondary when only one thread manager
   * is needed. The return type is the framework CommManager, which differs from the superclass of
   * the same simple name.
   */
  private static com.fenvovel.framework.comm.CommManager createComm(final ThreadManager primary,
                                         final ThreadManager secondary) {
    // The application object serves as the AudioHost here, is passed to createManager, and is
    // bound to the prefetch session below.
    AudioHost audioHost = BaseApplication.getInstance();
    // onStop runs before the new manager is created. Since each getter calls createComm on its
    // first use, the audio host is stopped up to three times over the life of this object.
    try {
      // Any Throwable from onStop, including Errors, is caught and dropped, so manager creation
      // always proceeds.
      audioHost.onStop();
    }
    catch (Throwable e) {
    }

    // Captured once and passed into createManager.
    PrefetchManager prefetcher = PrefetchManager.getInstance();
    // The app context's comm factory builds the manager from the two thread managers, the
    // context's data store, the prefetcher and the application.
    com.fenvovel.framework.comm.CommManager comm = AppContext.getInstance().getComm().createManager(primary,
                                                                              secondary,
                                                                              AppContext.getInstance().getDataStore(),
                                                                              prefetcher,
                                                                              BaseApplication.getInstance());

    // Runs only after createManager has returned. It calls PrefetchManager.getInstance() again
    // rather than reusing the local prefetcher.
    PrefetchManager.getInstance().bindSession(audioHost);
    // The return value is not used.
    BaseApplication.getInstance();
    // The service locator is attached after construction, so callers only receive the manager once
    // this has run.
    comm.setServiceLocator(BaseApplication.getServiceLocator());
    // Callers cache the result in a field, so each kind of comm is created at most once per
    // ServerConfig.
    return comm;
  }

  /**
   * Null until the first getPrimaryComm call. Guarded by this object's monitor through the
   * synchronized getter.
   */
  private com.fenvovel.framework.comm.CommManager primaryComm;
  /**
   * Null until the first getSecondaryComm call. Guarded by the same monitor.
   */
  private com.fenvovel.framework.comm.CommManager secondaryComm;
  /**
   * Null until the first getTertiaryComm call. Guarded by the same monitor.
   */
  private com.fenvovel.framework.comm.CommManager tertiaryComm;

  /**
   * Synchronized on this, so concurrent first calls to this or the other two getters build their
   * managers one at a time, and each field is set only once.
   */
  @Override
  public final synchronized com.fenvovel.framework.comm.CommManager getPrimaryComm() {
    // The outer check already runs under the monitor, so the inner one repeats the same test.
    if (this.primaryComm == null) {
      if (this.primaryComm == null) {
        // The only getter that supplies both a primary and a secondary thread manager, taken from
        // the registry slots 0 and 13.
        this.primaryComm = createComm(com.fenvovel.app.ThreadRegistry.getThread(0),
                                      ThreadRegistry.getThread(13));
      }
    }
    // The same object on every call after the first.
    return this.primaryComm;
  }

  /**
   * Shares the monitor with the other two getters, so building this manager blocks calls to them
   * until it finishes.
   */
  @Override
  public final synchronized com.fenvovel.framework.comm.CommManager getSecondaryComm() {
    // Created only once, under the monitor.
    if (this.secondaryComm == null) {
      // One thread manager from registry slot 9, with no secondary.
      this.secondaryComm = createComm(ThreadRegistry.getThread(9),
                                      null);
    }
    // The same object on every call after the first.
    return this.secondaryComm;
  }

  /**
   * Same lazy, synchronized pattern as the other two getters.
   */
  @Override
  public final synchronized com.fenvovel.framework.comm.CommManager getTertiaryComm() {
    // Created only once, under the monitor.
    if (this.tertiaryComm == null) {
      // One thread manager from registry slot 12, with no secondary.
      this.tertiaryComm = createComm(ThreadRegistry.getThread(12),
                                     null);
    }
    // The same object on every call after the first.
    return this.tertiaryComm;
  }
}
