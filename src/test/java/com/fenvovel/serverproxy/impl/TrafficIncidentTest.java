package com.fenvovel.serverproxy.impl;

import static org.junit.Assert.assertEquals;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ZoomProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: a traffic incident reported (Traffic_Incident_Report with the fix's heading and course) and taken by the server. */
@RunWith(RobolectricTestRunner.class)
public class TrafficIncidentTest
{
    @Test
    public void incidentReportIsSentAndAcknowledged() throws Exception
    {
	AppOnStandIn.setUp(RuntimeEnvironment.getApplication());
	BaseApplication app = BaseApplication.getInstance();
	StartupBatchTest.Answers answers = new StartupBatchTest.Answers();
	ZoomProxy report = ServerProxyFactory.createSession(BaseApplication.getServiceLocator().createHostByAction("Traffic_Incident_Report"),
		app.getCommManager(), app.getDataFactory(), app.getGpsProvider(), app.getGpsService(), answers);
	report.reportTrafficIncident(7);
	answers.await(1);
	TrafficIncidentProxy proxy = (TrafficIncidentProxy) report;
	assertEquals(0, proxy.getRequestId());
	assertEquals("incident 7 received", proxy.getUrl());
    }
}
