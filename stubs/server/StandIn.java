package server;

import com.fenvovel.sdk.impl.data.TxNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.GZIPOutputStream;

/**
 * A plain stand-in for the app's servers (app.android.ServerConfig: routing and map, resource,
 * common, speech (DSR), login and startup, POI, log; and the carrier's profile lookup, DIM, that no
 * row names), which can't be had here. It is not a rebuilt server: it listens on loopback only and
 * answers each request in the app's own wire format (the TxNode stream) with answers computed from
 * the request. A licence or purchase check is never passed: an account status is always unpaid.
 *
 * HTTP contexts on the port: one per server path of ServerConfig's rows, /dim (the {dim.http}
 * variable that the locator answer defines: getCarrier), /policy (the NavService policy that the
 * config answer names), /subid (the carrier's subscriber service), / (the network warm-up probe that the
 * servers setting points at), /help (the help
 * screens' pages, BROWSER_HELP_URL of the SyncResource answer); UDP on the same port takes the NavService's GPS fixes (the
 * LDL address that the config answer names); TCP on the port + 1 takes speech ({dsr} socket).
 *
 * Start: stubs/server/run.sh [port [carrier]]   (default 8800; -Dstandin.port=N works too)
 */
public final class StandIn {
  /**
   * The carrier whose servers these stand for, as a carrier's server knows its own (the app's requests don't
   * name it): the carrier name of the build's appConfig.dat (CARRIER_NAME), "" for the default build.
   */
  public static volatile String carrier = "";
  private final Actions actions = new Actions();
  /** The subscriber (PTN) of each client address, from its requests' profiles. */
  private final java.util.Map<String, String> subscribers = new java.util.concurrent.ConcurrentHashMap<String, String>();

  public static void main(String[] args) throws IOException {
    int port = Integer.getInteger("standin.port", 8800);
    if (args.length > 0) {
      port = Integer.parseInt(args[0]);
    }
    if (args.length > 1) {
      carrier = args[1];
    }
    HttpServer server = start(port);
    System.out.println("stand-in servers on http://127.0.0.1:" + server.getAddress().getPort());
  }

  /** Starts the stand-in on 127.0.0.1 at the port (0 picks a free one) and returns the server. */
  public static HttpServer start(int port) throws IOException {
    final StandIn s = new StandIn();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    HttpHandler proxies = new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        try {
          s.proxies(x);
        }
        catch (RuntimeException e) {
          e.printStackTrace();
          send(x, 500, new byte[0]);
        }
      }
    };
    server.createContext("/nav-map-cserver/app-server", proxies);
    server.createContext("/resource-cserver/app-server", proxies);
    server.createContext("/common-cserver/app-server", proxies);
    server.createContext("/login_startup_service/app-server", proxies);
    // {dim.http} (the locator's answer): getCarrier posts to /dim?nodeType=tn6xTxNode;ConnectionUID=...
    server.createContext("/dim", proxies);
    // the carrier's subscriber service (AndroidPlatform.getSubscriberId: GET /subid;appId=...)
    server.createContext("/subid", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        body(x);
        s.subscriber(x);
      }
    });
    HttpHandler pages = new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        try {
          s.pages(x);
        }
        catch (RuntimeException e) {
          e.printStackTrace();
          send(x, 500, new byte[0]);
        }
      }
    };
    server.createContext("/login_startup_service", pages);
    server.createContext("/poi_service", pages);
    server.createContext("/dsr", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        try {
          s.speech(x);
        }
        catch (RuntimeException e) {
          e.printStackTrace();
          send(x, 500, new byte[0]);
        }
      }
    });
    server.createContext("/log", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        try {
          s.log(x);
        }
        catch (RuntimeException e) {
          e.printStackTrace();
          send(x, 500, new byte[0]);
        }
      }
    });
    // the network warm-up probe (comm/ConnectivityProbe: OPTIONS, else the route's method) at the
    // root; any other path that no context takes stays unanswered (404)
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        body(x);
        boolean root = "/".equals(x.getRequestURI().getPath());
        if (root) {
          System.out.println("[stand-in] probe: " + x.getRequestMethod() + " /");
        }
        send(x, root ? 200 : 404, new byte[0]);
      }
    });
    // the help screens' pages (the SyncResource setting BROWSER_HELP_URL names /help): help/<locale>/<page>.html
    server.createContext("/help", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        byte[] html = ("<html><head><title>Help: " + page + "</title></head><body><h1>Help: " + page
            + "</h1><p>Pick an entry of the menu to start it; Back returns to the page before.</p></body></html>").getBytes("UTF-8");
        x.sendResponseHeaders(200, html.length);
        x.getResponseBody().write(html);
        x.getResponseBody().close();
      }
    });
    server.createContext("/policy", new HttpHandler() {
      @Override
      public void handle(HttpExchange x) throws IOException {
        send(x, 200, NavServiceConfig.policy(x.getRequestURI().getQuery()));
      }
    });
    int bound = server.getAddress().getPort();
    try {
      NavServiceConfig.listenFixes(bound);
      listenSpeech(bound + 1);
    }
    catch (java.net.BindException e) {
      // a free port (0) whose UDP twin or next port another program holds: take another free port
      server.stop(0);
      if (port != 0) {
        throw e;
      }
      return start(0);
    }
    server.start();
    return server;
  }

  /** Speech over a plain socket ({dsr}): the stream until its trailer, then the result. */
  private static void listenSpeech(int port) throws IOException {
    final ServerSocket ss = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread("stand-in dsr") {
      @Override
      public void run() {
        while (true) {
          try {
            Socket c = ss.accept();
            try {
              c.setSoTimeout(60000);
              c.getOutputStream().write(Speech.answer(Speech.readFrames(c.getInputStream())));
              c.getOutputStream().flush();
            }
            finally {
              c.close();
            }
          }
          catch (IOException e) {
            System.out.println("[stand-in] dsr socket: " + e);
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  private static byte[] body(HttpExchange x) throws IOException {
    InputStream in = x.getRequestBody();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0;) {
      out.write(b, 0, n);
    }
    return out.toByteArray();
  }

  private static void send(HttpExchange x, int code, byte[] data) throws IOException {
    x.getResponseHeaders().set("Content-Type", "application/octet-stream");
    x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    OutputStream out = x.getResponseBody();
    out.write(data);
    out.close();
  }

  /**
   * The subscriber service: as a carrier knows the subscriber of a connection, the subscriber is the
   * PTN that the last request from the same address carried in its profile (record 86 string 0),
   * answered as subscriber/subId2 (module/entry/bell/SubscriberXmlHandler); none known: 404.
   */
  private void subscriber(HttpExchange x) throws IOException {
    String who = subscribers.get(x.getRemoteAddress().getAddress().getHostAddress());
    System.out.println("[stand-in] subscriber id: " + (who == null ? "none known" : who));
    if (who == null) {
      send(x, 404, new byte[0]);
      return;
    }
    x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><subscriber><subId2>" + who
        + "</subId2></subscriber>").getBytes("UTF-8");
    x.sendResponseHeaders(200, xml.length);
    x.getResponseBody().write(xml);
    x.getResponseBody().close();
  }

  /** Server proxies and map tiles: a node in, a node out. */
  private void proxies(HttpExchange x) throws IOException {
    byte[] body = body(x);
    TxNode root = Wire.read(body);
    if (root == null) {
      byte[] config = NavServiceConfig.answer(body, x.getRequestHeaders().getFirst("Host"));
      send(x, config == null ? 400 : 200, config == null ? new byte[0] : config);
      return;
    }
    TxNode user = Actions.profile(root);
    String ptn = user == null ? null : Wire.str(user, 0);
    if (ptn != null && ptn.trim().length() > 0) {
      subscribers.put(x.getRemoteAddress().getAddress().getHostAddress(), ptn.trim());
    }
    TxNode out = tiles(root);
    if (out == null) {
      String subscriber = x.getRequestHeaders().getFirst("x-up-subno");
      out = actions.answer(root, x.getRequestHeaders().getFirst("Host"),
          subscriber != null ? subscriber : x.getRequestHeaders().getFirst("msisdn"));
    }
    if (out == null) {
      send(x, 400, new byte[0]);
      return;
    }
    send(x, 200, out.toByteArray());
  }

  /**
   * Map tiles (TileProxy.fetchByIds, map60/StandardMapCodec.encodeTiles): a "Map" node whose
   * children ask [kind, tile id, level] (the sdk map's tn60/TileParser.encodeTile: [kind, key, level,
   * size]). Each tile answered carries what was asked and its data
   * (map60/MapCodec): the kind, the tile token (its id), 256 pixels, no padding, the kind, two line
   * items and no labels, then the origin (the tile's south-west corner) and shift of the points and
   * the two lines (road kind 17): a street across and a street down the middle of the tile, named
   * from the tile's id.
   */
  private static TxNode tiles(TxNode root) {
    TxNode ask = null;
    for (int i = 0; i < root.getChildCount() && ask == null; i++) {
      TxNode c = Wire.child(root, i);
      if (c != null && c.getStringCount() > 0 && "Map".equals(c.readString(0))) {
        ask = c;
      }
    }
    if (ask == null) {
      return null;
    }
    System.out.println("[stand-in] map tiles: " + ask.getChildCount() + " asked");
    TxNode map = Wire.node();
    map.writeLong(0);
    map.writeLong(0);
    map.writeString("Map");
    for (int i = 0; i < ask.getChildCount(); i++) {
      TxNode t = Wire.child(ask, i);
      if (t == null || t.longCount() < 2) {
        continue;
      }
      long kind = t.readLong(0), id = t.readLong(1), size = Wire.num(t, t.longCount() > 3 ? 3 : 2, 256);
      // the sdk map asks [kind, key, level, size] and reads its tiles as such (tn60/TileParser.loadTile);
      // the moving map asks and reads [kind, id, size]
      boolean sdk = t.longCount() > 3;
      TxNode tile = sdk ? Wire.longs(kind, id, t.readLong(2), size) : Wire.longs(kind, id, size);
      // the sdk map's raster kinds (all but its vector kinds 1243, 1251, 1261 and packed 1245: TileLayer.render
      // makes a picture of the bytes) and kind 201 are PNGs; the others carry the vector data
      boolean raster = kind == 201 || sdk && kind != 1243 && kind != 1251 && kind != 1261 && kind != 1245;
      tile.writeBytes(raster ? png(id, size >= 32 && size <= 512 ? (int) size : 128) : tileData((int) kind, id, (int) Wire.num(t, 2, 0)));
      map.appendChild(tile);
    }
    TxNode out = Wire.node();
    out.appendChild(map);
    return out;
  }

  /**
   * A raster tile: a light background with a street across and a street down the tile, placed by
   * the tile's id, as an 8-bit RGB PNG.
   */
  static byte[] png(long id, int px) {
    int across = (int) (Math.abs(id) % (px - 8)) + 4, down = (int) (Math.abs(id / 7) % (px - 8)) + 4;
    byte[] raw = new byte[px * (1 + px * 3)];
    for (int y = 0, o = 0; y < px; y++) {
      raw[o++] = 0;
      for (int x = 0; x < px; x++) {
        boolean street = Math.abs(y - across) <= 2 || Math.abs(x - down) <= 2;
        raw[o++] = (byte) (street ? 0xff : 0xee);
        raw[o++] = (byte) (street ? 0xff : 0xeb);
        raw[o++] = (byte) (street ? 0xff : 0xe0);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
    byte[] head = new byte[13];
    putBigInt(head, 0, px);
    putBigInt(head, 4, px);
    head[8] = 8;
    head[9] = 2;
    chunk(out, "IHDR", head);
    java.util.zip.Deflater deflater = new java.util.zip.Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    while (!deflater.finished()) {
      packed.write(buf, 0, deflater.deflate(buf));
    }
    chunk(out, "IDAT", packed.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
    byte[] b = new byte[12 + data.length];
    putBigInt(b, 0, data.length);
    for (int i = 0; i < 4; i++) {
      b[4 + i] = (byte) type.charAt(i);
    }
    System.arraycopy(data, 0, b, 8, data.length);
    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
    crc.update(b, 4, 4 + data.length);
    putBigInt(b, 8 + data.length, (int) crc.getValue());
    out.write(b, 0, b.length);
  }

  private static void putBigInt(byte[] b, int off, int v) {
    b[off] = (byte) (v >> 24);
    b[off + 1] = (byte) (v >> 16);
    b[off + 2] = (byte) (v >> 8);
    b[off + 3] = (byte) v;
  }

  private static byte[] tileData(int kind, long id, int level) {
    // where the tile lies, in 1e-5 degrees: its id holds its column (longitude, upper bits) and row
    // (latitude, low 24 bits) at its level, 2^(6 + level) map units each; the map has 2^25 units round
    // the world, its latitude the Mercator northing counted from the top (map60/MapScaleUtil)
    int unit = 1 << (6 + Math.max(0, Math.min(level, 19)));
    int south = northing(((id & 0xffffffL) + 1) * unit), north = northing((id & 0xffffffL) * unit);
    int west = (int) (((id >> 24) * unit - (1L << 24)) * 36000000L / (1L << 25));
    int width = (int) (unit * 36000000L / (1L << 25)), height = north - south;
    byte[] data = new byte[256];
    int off = 0;
    data[off++] = (byte) kind;
    off += Wire.putVar(data, off, id & 0xffffffffffffL);
    off += Wire.putVar(data, off, 256);
    off += Wire.putVar(data, off, 0);
    off += Wire.putVar(data, off, 1);
    off += Wire.putVar(data, off, 2);
    off += Wire.putVar(data, off, 0);
    Wire.putInt(data, off, south);
    off += 4;
    Wire.putInt(data, off, west);
    off += 4;
    data[off++] = 0;
    int lat = (int) (id % 100000), lon = (int) ((id / 100000) % 100000);
    int[][] lines = {{0, width / 2, height, 0}, {height / 2, 0, 0, width}};
    for (int n = 0; n < lines.length; n++) {
      data[off++] = 17;
      if (kind != 7) {
        byte[] name;
        try {
          name = Geo.address(lat + n * 100, lon + n * 300)[0].replaceFirst("^\\d+ ", "").getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e) {
          name = new byte[0];
        }
        off += Wire.putVar(data, off, name.length);
        System.arraycopy(name, 0, data, off, name.length);
        off += name.length;
      }
      data[off++] = 2;
      data[off++] = 0;
      for (int v : lines[n]) {
        off += Wire.putVar(data, off, v);
      }
    }
    byte[] exact = new byte[off];
    System.arraycopy(data, 0, exact, 0, off);
    return exact;
  }

  /** The latitude (1e-5 degrees) of a map unit row counted from the top of the Mercator map. */
  private static int northing(long units) {
    return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(((1L << 24) - units) * 2 * Math.PI / (1L << 25)))) * 1e5);
  }

  /**
   * Browser pages ({login.http}/touch/startup.do and the pages under it, {poi.http} pages). The
   * Android browser reads its answers gzipped (AndroidBrowserController sets RequestHandler's
   * compressed mode; HttpResponseReader unpacks with GzipReader).
   */
  private void pages(HttpExchange x) throws IOException {
    TxNode request = Wire.read(body(x));
    String url = x.getRequestURI().toString();
    String host = x.getRequestHeaders().getFirst("Host");
    int port = x.getLocalAddress().getPort();
    if (host == null || host.length() == 0) {
      host = "127.0.0.1";
    }
    if (host.indexOf(':') < 0 && port != 80) {
      host = host + ":" + port;
    }
    long share = request == null ? -1 : actions.share(request, url);
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    GZIPOutputStream gz = new GZIPOutputStream(packed);
    gz.write(Pages.page(url, "http://" + host, request, share).toByteArray());
    gz.close();
    send(x, 200, packed.toByteArray());
  }

  /** Speech over HTTP ({dsr.http}): the recorded stream in, the result out (see Speech). */
  private void speech(HttpExchange x) throws IOException {
    send(x, 200, Speech.answer(Speech.readFrames(x.getRequestBody())));
  }

  /** Logs (DsrLoggingProxy nodes, NetworkLogger text lines): kept and acknowledged. */
  private void log(HttpExchange x) throws IOException {
    byte[] b = body(x);
    TxNode root = Wire.read(b);
    if (root != null) {
      TxNode out = actions.answer(root, x.getRequestHeaders().getFirst("Host"));
      send(x, 200, out == null ? new byte[0] : out.toByteArray());
      return;
    }
    System.out.println("[stand-in] log: " + new String(b, "UTF-8").trim());
    send(x, 200, new byte[0]);
  }
}
