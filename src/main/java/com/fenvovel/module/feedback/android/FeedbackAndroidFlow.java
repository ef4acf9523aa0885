/*
 * Feedback flow whose handler is a FeedbackAndroidScreen, built from the application instance and
 * the application context's current screen; everything else is inherited from FeedbackFlow.
 */
package com.fenvovel.module.feedback.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.module.feedback.FeedbackFlow;

public final class FeedbackAndroidFlow extends FeedbackFlow {

	public FeedbackAndroidFlow(FlowNode p) {
		super(p);
	}

	@Override
	protected final BaseFlow createHandler() {
		return new FeedbackAndroidScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
	}

}
