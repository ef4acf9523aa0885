/*
 * Builds the Android widgets of a traffic summary page: a summary row, road headers, a segment
 * details panel, a single-incident panel and button rows, all taken from the page's UI factory.
 * The summary text combines the remaining distance, the total trip time and the traffic delay,
 * read from whichever of the two traffic request types is passed. That text is cached in a field,
 * and buildSummaryRow clears the cache before each build so the row matches its request.
 * checkEvent accepts a route-line selection only when its value lies inside the row range, and
 * after one is accepted it blocks other events for 500 ms before passing them to the base page.
 * The detail panels read the segment, the selected incident and the phone and driving flags from
 * the page context, so the segment and incident must be stored there before those panels are
 * built.
 */
package com.fenvovel.module.nav.traffic.android;

import com.fenvovel.app.ResourceManager;
import com.fenvovel.audio.rule.PromptCursor;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.nav.traffic.TrafficKeys;
import com.fenvovel.module.nav.traffic.TrafficSummaryPage;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.StyleSpec;
import com.fenvovel.ui.uilite.TableSource;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.route.RouteFactory;
import com.fenvovel.ui.uilite.route.RouteItem;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

/**
 * A page to show a summary of traffic incidents.
 * 
 * 
 */
public final class AndroidTrafficAlertPage extends TrafficSummaryPage
{
	/**
	 * Summary text built once by buildSummaryText and reused until it is cleared.
	 */
	private String cachedSummary;
	/**
	 * Time in milliseconds of the last accepted route-line event. Starting at 0 means the 500 ms
	 * block in checkEvent never applies before the first accepted event.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Constructor.
	 * 
	 * @param audioHost the audio player
	 * @param contentOwner the content owner
	 * @param routeFactory the route factory
	 */
	protected AndroidTrafficAlertPage( AudioHost audioHost, Toolkit contentOwner, RouteFactory routeFactory )
	{
		super( audioHost, contentOwner, routeFactory );
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#buildSummaryRow(com.fenvovel.framework.serverproxy.ServerRequest, boolean)
	 */
	@Override
	protected final Container buildSummaryRow( ServerRequest sr, boolean isLoading )
	{
		// A null sr, or one of neither request type, matches no instanceof test, so count and
		// delay both stay 0.
		int count = 0;
		long delay = 0;

		if (sr instanceof TrafficRequest)
		{
			TrafficRequest traffic = (TrafficRequest) sr;
			count = traffic.getEventCount();
			delay = traffic.getDelayTime();
			
			minSegmentIndex(traffic.getTrafficEvents());
		}
		else if( sr instanceof TrafficProxy )
		{
			// A TrafficProxy supplies its segment count and duration in place of the event count
			// and delay time.
			TrafficProxy t = (TrafficProxy) sr;
			count = t.getSegmentCount();
			delay = t.getDuration();

			minSegmentIndex( t.getTrafficSegments() );
		}

		UiFactory m = (UiFactory) this.uiContainer;
		ResourceStore sc = this.audioSession.getResourceCacheBase();
		StringResource sc2 = this.audioSession.getStringResource();

		StringBuffer sb = new StringBuffer();
		String s = sc.getString( 5005 );
		sb.append( s );
		sb.append( ' ' );
		// Counts of zero or less print as a single '0', so a count of -1 never shows as negative.
		if( count <= 0 )
		{
			sb.append( '0' );
		}
		else
		{
			sb.append( count );
		}

		m.getFont( 5 );
		m.getFont( 4 );

		s = sc2.formatTemplate( sc.getString( 5007 ),
								new String[] { UiWidgetFactory.formatDuration( delay, sc.getString( 23001 ), sc.getString( 23002 ) ) } );

		// The returned root holds only the summary widget, whose text comes from buildSummaryText
		// and not from the values computed above.
		final Container root = m.createContainer( 0 );

		final Display2 unpressedBackground = m.loadImage( 10901, 0, m.getImageContext() );

		// The cached text is cleared so that this row is built from sr; see buildSummaryText.
		cachedSummary = null;
		// isLoading is passed through unchanged, and it chooses between the loading text and the
		// full distance and delay text.
		final String summary = buildSummaryText( sr, isLoading );

		final ValueEditor summaryLine = m.createStringWidget( 0, summary );
		summaryLine.setPadding(0, 0, 4, 4);
		summaryLine.setHighlightColors(ThemeColors.pressedColor,ThemeColors.pressedColor);
		
		// The same image serves as both background states, so only the highlight colours set above
		// differ when the row is pressed.
		summaryLine.setBackgroundImages( unpressedBackground, unpressedBackground );
		summaryLine.setTextAlignment( (byte) 1 );
		summaryLine.setFont( m.getFont( 7 ) );
		summaryLine.setFocusedFont( m.getFont( 8 ) );

		root.add( summaryLine );

		return root;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#buildRouteHeader(com.fenvovel.framework.traffic.TrafficSegment, java.lang.String)
	 */
	@Override
	protected final Container buildRouteHeader( TrafficSegment segment, String boldRoadName )
	{
		UiFactory m = (UiFactory) this.uiContainer;
		
		final Container root = m.createContainer(0);

		final Display2 unpressedBackground = m.loadImage(10901, 0, m.getImageContext());
		
		final StringBuffer sb=new StringBuffer();
		// With a null road name only the distance line is shown; with "Main St" and a length of
		// 1200 the text is "Main St", a newline, then formatDistance(1200).
		if(boldRoadName!=null){
			sb.append(boldRoadName);
			sb.append("\n");
		}
		final int len = segment.getLength();
		sb.append(getResources().formatDistance((long) len));
		
		final ValueEditor e = m.createStringWidget(0, sb.toString());
		e.setPadding(8, 8, 4, 4);
		e.setHighlightColors(ThemeColors.pressedColor,ThemeColors.pressedColor);
		
		e.setBackgroundImages( unpressedBackground, unpressedBackground );
		e.setTextAlignment( (byte) 1 );
		e.setFont( m.getFont( 7 ) );
		e.setFocusedFont( m.getFont( 8 ) );

		// The editor sits in an inner container, which in turn is the only child of the returned
		// root.
		final Container rightRoot = m.createContainer( 0 );
		rightRoot.add( e );
		root.add( rightRoot );
		
		return root;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#addWarningRow(com.fenvovel.framework.uilite.Container)
	 */
	@Override
	protected final void addWarningRow(Container container)
	{
		// A preferred height of Integer.MAX_VALUE asks the layout to give the outer container all
		// the spare height.
		container.setPreferredHeight(Integer.MAX_VALUE);

		final Container row = uiContainer.createContainer( 0 );
		row.setLayout( uiContainer.createLayout( 2 ) );
		row.setLookAndFeel( new ImageLnf( uiContainer ) );
		final Display2 unpressedBackground = uiContainer.getImage(650, 0, uiContainer.getImageContext());
		row.setBackgroundImages(unpressedBackground, unpressedBackground);

		// The button label comes from resource set 1 of the ResourceManager singleton, not from
		// the session's resource cache used elsewhere in this class.
		final ResourceStore rs1 = ResourceManager.getInstance().getResource(1);

		final Container btnPanel=uiContainer.createContainer(0);
		btnPanel.setLayout(uiContainer.createLayout(1));
		btnPanel.setPadding(8,8,5,5);
		btnPanel.setAlignment(3);
		btnPanel.setPreferredWidth(Integer.MAX_VALUE);

		final UiFactory m=(UiFactory)uiContainer;
		// The button and its command share the id 20106.
		final BoundedItem altBtn = m.createButton(20106, rs1.getString(24035));
		altBtn.setCommand(uiContainer.createCommand(20106, "", 4, 1), 1);
		altBtn.setAlignment(3);
		altBtn.setIconIds(11355,11354);
		altBtn.setHighlightColors(ThemeColors.focusColor, ThemeColors.dividerColor);

		btnPanel.add(altBtn);
		
		row.add(btnPanel);

		container.add(row);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#getTitleStrings()
	 */
	@Override
	protected final String[] getTitleStrings()
	{
		// Element 0 is the upper-cased unit name and element 1 is string 5004.
		return new String[] { this.audioSession.getStringResource().getUnitName().toUpperCase(), this.audioSession.getResourceCacheBase().getString( 5004 ) };
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#checkEvent(int, com.fenvovel.framework.ui.InputEvent)
	 */
	@Override
	public final int checkEvent( int commandId, InputEvent evt )
	{
		// -1 means no action; it is also the result while events are being blocked.
		int action =  -1;
		// All four tests must pass, and the last one makes the cast on the next line valid.
		if( commandId == 21002 &&
				evt.getType( ) == 2 &&
				evt.getCount( ) == -2 &&
				evt.getExtra( ) instanceof RouteItem )
		{
			int rowCount = ((RouteItem)evt.getExtra( )).getValueAt( 0 );
			// Only values strictly between 0 and rowCount are accepted; with rowCount 5, values 1
			// to 4 give 20110, while 0 and 5 fall through as -1.
			if( evt.getModifiers( ) <= 0 || evt.getModifiers( ) >= rowCount )
			{
				action =  -1;
			}
			else
			{
				// Recording the time here opens the 500 ms window in which the check below returns
				// -1.
				lastUpdateTime = System.currentTimeMillis( );
				action = 20110;
			}
		}
		// Rejected route-line events also reach this check, so they too can be passed to the base
		// page once the window has passed.
		if( action == -1 )
		{
			// other events are ignored for a short time after a route line update
			if( System.currentTimeMillis( ) - lastUpdateTime < 500 )
			{
				action = -1;
			}
			else
			{
				action = super.checkEvent( commandId, evt );
			}
		}
		return action;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#buildTrafficDetailsPanel()
	 */
	@Override
	protected final Model buildTrafficDetailsPanel()
	{
		// A missing phone flag counts as false, so the legend and the driving button can appear.
		final boolean isPhone = this.context.getBoolean(KEY_IS_PHONE, false);

		this.context.get(KEY_SENTINEL);

		final UiFactory m = (UiFactory) this.uiContainer;
		// The segment is used below without a null check, so the context must hold one.
		final TrafficSegment seg=(TrafficSegment)this.context.get(TrafficKeys.KEY_SEGMENT);
		// Driving is true whenever the key maps to any non-null value.
		final boolean driving = this.context.get(KEY_DRIVING) != null;
		final ResourceStore sc = this.audioSession.getResourceCacheBase();
		final StringResource sc2 = this.audioSession.getStringResource();
		
		final ScrollableText tContainer = m.createScrollPanel(0, true);
		if (!isPhone)
			tContainer.getContent().add(this.buildLegendRow(false));
		
        String main = "<bold>" + seg.getRoadName() + "</bold>";
        final Container headerContainer = this.buildRouteHeader(seg, main);
        tContainer.getContent().add(headerContainer);

		final Container contentPane = m.createPanel(0);
		contentPane.setPreferredHeight(Integer.MAX_VALUE);

		tContainer.getContent().add(contentPane);

		
		final Component strut0 = m.createSpacer(-1);
		strut0.setPreferredHeight(20);
		contentPane.add(strut0);
		
		// add route map
		if (seg.getStatus() >= 0 && seg.getPointCount() > 0)
		{
			// The map is added only when the status is non-negative and the segment has at least
			// one point.
			final Component routeMap = m.createRouteMap(0, seg);
			contentPane.add(routeMap);

		}
		
		final Component strut1 = m.createSpacer(-1);
		strut1.setPreferredHeight(20);
		contentPane.add(strut1);
		
		// A segment with no incidents and a non-negative status shows nothing between the two
		// spacers.
		if (seg.getIncidents() != null && seg.getIncidents().length > 0)
		{
			final Container table = m.createContainer(0);
			contentPane.add(table);

			for (int i = 0;i < seg.getIncidents().length;++i)
			{
				// Null entries in the incident array are skipped and get neither a row nor a
				// spacer.
				if (seg.getIncidents()[i] != null)
				{
					final TrafficIncident incident = seg.getIncidents()[i];

					final String summary = incident.getSummary();

					// The icon resource is chosen by incident type through the inherited
					// resIdForType.
					final  Display2 icon = m.loadImage(resIdForType(incident.getType()), 0, audioSession.getIconContext());					
					final ImageHolder iconHolder = m.createImage(0, icon);
					
					iconHolder.setFocusable(true);
					iconHolder.setBackgroundColors(0xffffff, 0xffffff);
					
					StringBuffer sb = new StringBuffer();
					// A non-empty summary is placed in template 5019 and followed by a space, as
					// the description is.
					if (summary != null && summary.length() > 0)
						sb.append(sc2.formatTemplate( sc.getString( 5019 ), new String[] { summary } )).append(" ");

					if (incident.getDescription() != null && incident.getDescription().length() > 0)
						sb.append(incident.getDescription()).append(" ");

					// Ages of 0 or less add no text. Otherwise 1 day uses template 5026, more than
					// 99 days uses 5028, and anything else uses 5027; for 3 days, template 5027 is
					// filled with "3".
					if (incident.getAgeInDays() > 0)
					{
						String t;
						if (incident.getAgeInDays() == 1)
							t = sc.getString( 5026 );
						else if (incident.getAgeInDays() > 99)
							t = sc.getString( 5028 );
						else
							t = sc.getString( 5027 );
						sb.append(sc2.formatTemplate(t, new String[] {incident.getAgeInDays() + ""}));
					}
					
					final ValueEditor textWidget = m.createStringWidget(0, sb.toString());
					textWidget.setPadding(2, 15, 2, 2);
					textWidget.setAlignment(1);
					textWidget.setFocusable(true);
					textWidget.setPreferredWidth(Integer.MAX_VALUE);					
					textWidget.setBackgroundColors(0xffffff, 0xffffff);
					textWidget.setWrapText(true);
					
					// figure out the row height as the max of the icon and the text
					int height = Math.max(Math.max(0, icon.getHeight()), textWidget.getPreferredHeight(false));

					// All three cells share one height; an icon 32 high and text 48 high give 48,
					// and the Math.max with 0 keeps a negative icon height out of that result.
					final Container textCell = m.wrapInCell(textWidget,    new StyleSpec(Integer.MAX_VALUE, 0x7ffffffe, 0xffffff, -1, -1, -1, -1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false), m);
					// The icon cell is 5 wider than the icon itself.
					final Container iconCell = m.wrapInCell(iconHolder,    new StyleSpec(icon.getWidth() + 5, height, 0xffffff, -1, -1, -1, -1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false), m);
					final Component strut = m.createSpacer(-1);
					strut.setMinimumWidth(15);
					// The gutter cell width of 15 matches the strut's minimum width set above.
					final Container gutterCell = m.wrapInCell(strut,    new StyleSpec(15,height, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false), m);
					
					final TableSource t = m.createTableRow(false, m);
					// The cells are placed in the order gutter, icon, text.
					t.setCells( new Container[] { gutterCell, iconCell, textCell });
					
					t.setFocusable(true);
					table.add(t);
					
					final Component strut2 = m.createSpacer(-1);
					strut2.setPreferredHeight(20);
					// Each incident row is followed by a spacer 20 high.
					table.add(strut2);
				}
			}
		}
		else
		{
			if (seg.getStatus() < 0)
			{
				// This message appears only when there are no incidents and the segment status is
				// negative.
				final ValueEditor c1 = m.createStringWidget(0, sc.getString(1054));
				c1.setTextAlignment((byte) 1);
				c1.setFont( m.getFont( 4 ) );
				c1.setPadding(15, 15, 2, 2);
				contentPane.add(c1);
			}
		}

		final Container infoPanel = m.createContainer(0);
		// The border look-and-feel is created by the factory's LnfFactory, so getLnfFactory must
		// return that type.
		infoPanel.setLookAndFeel(((LnfFactory) m.getLnfFactory()).createBorderLnf(m));
		infoPanel.add(contentPane);
		infoPanel.setPreferredHeight(Integer.MAX_VALUE);

		tContainer.getContent().add(infoPanel);

		// The button row for command 20104 is added only on non-phone devices while the driving
		// key is set.
		if (!isPhone && driving)
		{
			final Container warning = this.uiContainer.createContainer( 0 );
			warning.setLayout( this.uiContainer.createLayout( 2 ) );
			warning.setLookAndFeel( new ImageLnf( this.uiContainer ) );
			Display2 darkGreyBkg = this.uiContainer.getImage( 650, 0, this.uiContainer.getImageContext() );
			warning.setBackgroundImages( darkGreyBkg, darkGreyBkg );
			
			warning.setAlignment( 3 );
			warning.setPreferredWidth( Integer.MAX_VALUE );

			warning.setPadding( 0, 0, 8, 8 );

			String s;
			s = sc.getString( 5064 );
			BoundedItem altBtn = UiWidgetFactory.getInstance().createTextItem( 20104, s, -1, -1, 11409, 11408 );
			altBtn.setPreferredWidth( Integer.MAX_VALUE - 1 );
			altBtn.setPreferredHeight( Integer.MAX_VALUE - 1 );
			altBtn.setHighlightColors( ThemeColors.focusColor, ThemeColors.dividerColor );
			altBtn.setCommand( this.uiContainer.createCommand( 20104, "", 4, 1 ), 1 );
			altBtn.setAlignment( 3 );
			altBtn.setIconIds( 11419, 11418 );

			warning.add( altBtn );
			tContainer.getContent().add( warning );			
		}		

		return tContainer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#buildSummaryText(com.fenvovel.framework.serverproxy.ServerRequest, boolean)
	 */
	@Override
	protected final String buildSummaryText(ServerRequest sr, boolean isLoading)
	{
		String summary=null;
		// An empty cached string counts as absent, so "" is rebuilt on each call, while any
		// non-empty text is reused until buildSummaryRow clears it.
		if(cachedSummary!=null && cachedSummary.length() != 0){
			summary=cachedSummary;
		}
		else{
			//get the total distance.
			NavigationController navController = audioSession.getNavigationController();
			RouteProgress rt=navController.getTracker();
			
			RouteController rc = audioSession.getRouteController();
			
			int stepNum=0;
			
			// The step number stays 0 unless navigation is running; with segment index 2 it is 3,
			// or 4 if the step has already been passed.
			if(navController.isRunning()){
				stepNum = rt.getSegmentIndex()+1;
				if(navController.isStepPassed()){
					stepNum++;
				}
			}
			
			// This is the routesummary RouteProgress, not the framework one held in rt; its route
			// and segment index are passed to PromptCursor below.
			com.fenvovel.module.nav.routesummary.RouteProgress routeProgress = new com.fenvovel.module.nav.routesummary.RouteProgress(rc, stepNum, audioSession);
			RouteResult routeResult= routeProgress.route;
			int stepTotal=routeProgress.getSegmentIndex();
			// This value goes to formatDuration as milliseconds on the line that builds
			// totalString.
			int distance = PromptCursor.getRouteDistance(routeResult,stepTotal,navController);
			int remainD=PromptCursor.getRemainingDistance(routeResult,navController);
			
			//format distance
			String remainDistance = getResources().formatDistance((long) remainD );
			
			int delay = 0;
			if( sr instanceof TrafficRequest )
			{
				TrafficRequest traffic = (TrafficRequest) sr;
				// Both delay sources are treated as seconds, because each is multiplied by 1000
				// before formatting.
				delay = traffic.getDelaySeconds();
			}
			else if( sr instanceof TrafficProxy )
			{
				TrafficProxy t = (TrafficProxy) sr;
				delay = (int) t.getDuration();
			}
			// The total (in ms) includes the delay (in s) that the text says it includes: a driven
			// trip's route holds it (TrafficAlertFlow sets it as the route's bounds), a planned
			// trip's gets it here.
			if(!navController.isRunning()){
				// With a delay of 90 seconds, 90000 ms is added to the total.
				distance+=delay*1000;
			}
			//calculate duration
			
			final ResourceStore resource = audioSession.getResourceCacheBase();
			String totalString=UiWidgetFactory.formatDuration(distance, resource.getString(23001), resource.getString(23002));
			// String 23007 follows the formatted total after a space.
			totalString+=" "+resource.getString(23007);
			
			//format delay
			String s = resource.getString( 23002 );
			String delayString="";
			String trafficString="";
			// When not loading, a delay of 0 to 59 seconds uses string 23008 and a negative delay
			// uses 23009. A loading call, or a delay of 60 or more, takes the else branch; 300
			// seconds, for example, is formatted from 300000 ms and placed between strings 23005
			// and 23006.
			if (delay < 60 && !isLoading)
			{
				if (delay < 60 && delay >= 0)
					trafficString = resource.getString(23008);
				else if (delay < 0)
					trafficString = resource.getString(23009);
			}
			else
			{
				delayString = UiWidgetFactory.formatDuration(delay * 1000, resource.getString( 23001 ), s);
				StringBuffer delaySB=new StringBuffer().append(resource.getString( 23005 )).append(" ");
				delaySB.append(delayString).append(' ');
			    delaySB.append(resource.getString( 23006 ));
			    trafficString=delaySB.toString();
			}
			
			//update the text.
			if(isLoading){
				// While loading, the else branch above has always run, so delayString holds the
				// formatted delay here.
				cachedSummary=new StringBuffer().append(resource.getString(23003)).append(" ").append(delayString).toString();
			}
			else{
				StringBuffer sb = new StringBuffer();
				sb.append("<bold>");
				// The result is the bold "remaining distance, total time" followed by a newline
				// and the traffic text in brackets.
				sb.append(remainDistance).append(',').append(' ').append(totalString);
				sb.append("</bold>");
				sb.append('\n').append('(').append(trafficString).append(')');
				
				cachedSummary=sb.toString();
			}
			
			summary=cachedSummary;
		}
		return summary;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenvovel.module.nav.traffic.TrafficSummaryPage#buildSegmentDetailPanel()
	 */
	@Override
	protected final Model buildSegmentDetailPanel()
	{
		// The selected incident is used without a null check, so the context must hold one.
		final TrafficIncident ti = (TrafficIncident) context.get(KEY_SELECTED_INCIDENT);

		final UiFactory m = (UiFactory) this.uiContainer;
		final ResourceStore sc = this.audioSession.getResourceCacheBase();

		// The panel has id 20012 and string 5034 as its title.
		final Model model = m.createScrollPanel(20012, true);
		final NamedItem header = m.createTitle(0, sc.getString(5034));
		model.getHeader().add( header );

		final Container contentPane = model.getContent();
		final Container table = m.createPanel(0);
		contentPane.add(table);

		final Component strut0 = m.createSpacer(0);
		strut0.setPreferredHeight(20);
		table.add(strut0);
		
		final Container roadInfoPanel = m.createContainer(0);
		roadInfoPanel.setLayout(m.createLayout(1));
		final Component strut1 = m.createSpacer(0);
		strut1.setPreferredWidth(15);
		roadInfoPanel.add(strut1);
		// The icon's width and height size the strut row, the icon holder and the title label.
		final  Display2 icon = m.loadImage(resIdForType(ti.getType()), 0, audioSession.getIconContext());
		final ImageHolder iconHolder = m.createImage(0, icon);
		iconHolder.setPreferredWidth(icon.getWidth( ));
		iconHolder.setFocusable(false);
		
		roadInfoPanel.add(iconHolder);
		

		// Title
		final TextComponent titleLabel = m.createTextComponent(ti.getTitle(), 0);
		titleLabel.setAlignment(20) ;
		titleLabel.setBackgroundColors(0xffffff, 0xffffff);
		titleLabel.setFocusable(false);
		// The title label and the row (set a few lines below) both take the icon's height, so they
		// line up.
		titleLabel.setPreferredHeight(icon.getHeight());
		titleLabel.setFont( ElementFactory.create(m, 143) );
		
		roadInfoPanel.add(titleLabel);		

		roadInfoPanel.setPreferredHeight(icon.getHeight());

		table.add(roadInfoPanel);

		final Component strut2 = m.createSpacer(2);
		strut2.setPreferredHeight(15);
		table.add(strut2);

		final String summary = ti.getSummary();
		final String verbose = ti.getDescription();
		final String text;
		// A summary "Crash" with no description gives "<bold>Crash:</bold>" and a newline; with no
		// summary the description alone is used, or "" if it is null.
		if (summary != null && summary.length() > 0)
			text = "<bold>" + summary + ":</bold>\n" + (verbose != null ? verbose : "");
		else
			text = verbose != null ? verbose : "";

		final ValueEditor textWidget = m.createStringWidget(0, text);
		textWidget.setFont( m.getFont( 7 ) );
		textWidget.setFocusedFont( m.getFont( 8 ) );
		textWidget.setPadding(15, 15, 2, 2);
		textWidget.setFocusable(false);
		table.add(textWidget);

		return model;
	}
}
