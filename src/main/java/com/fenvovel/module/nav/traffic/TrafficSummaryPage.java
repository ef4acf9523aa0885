/*
 * Builds the traffic screens of a navigation flow: a summary list of route segments with delay
 * bars and incident badges, a detail panel for one segment, a detail panel for one incident, and a
 * panel showing a time offset with an optional decoded image. createView chooses the builder by
 * view id, and each builder reads its inputs from the shared context, such as the traffic
 * response, the chosen segment or incident, and several flags. refreshView rebuilds two of those
 * panels, while checkEvent, acceptsAction and acceptEvent turn input into command ids or stored
 * values. Three pieces of state outlive a single call: the route list built for the summary, a
 * cached summary sentence, and decoded images keyed by their size.
 */
package com.fenvovel.module.nav.traffic;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.nav.RouteProgress;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.route.RouteController;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.serverproxy.TrafficRequest;
import com.fenvovel.framework.traffic.TrafficIncident;
import com.fenvovel.framework.traffic.TrafficSegment;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.TrafficProxy;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.CompositeUiItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.StyleSpec;
import com.fenvovel.ui.uilite.TableSource;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;
import com.fenvovel.ui.uilite.route.RouteFactory;
import com.fenvovel.ui.uilite.route.RouteItem;
import com.fenvovel.ui.uilite.route.RouteSegmentList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The KEY_* constants read from and written to the context come from TrafficKeys, so this class
 * and the flow driving it share one set of keys.
 */
public class TrafficSummaryPage extends UiFlow implements TrafficKeys
{
    /**
     * Set only by createView for view 21002; addWarningRow and acceptsAction dereference it, so
     * both need that view to have been built first.
     */
    protected RouteSegmentList routeListView;
    /**
     * Cache for buildSummaryText; an empty string means the sentence must be rebuilt on the next
     * call.
     */
    protected String summaryText = "";
    /**
     * Maps a "WIDTHXHEIGHT" key, for example "480X200", to an image decoded from the context's
     * item bytes; it stays null until the first image is decoded and goes back to null in refresh.
     */
    private Hashtable iconsByKey = null;
    /**
     * Shared factory that buildSummaryList uses through createView to make the incident badge
     * shown beside a segment.
     */
    private TrafficIconCache barFactory = TrafficIconCache.getInstance(  );
    public TrafficSummaryPage( AudioHost audio, Toolkit toolkit, RouteFactory routeFactory )
    {
        super( audio, toolkit );
    }

    /**
     * Returns the lowest priority among the non-null incidents, or 99 when the array is null,
     * empty or holds only nulls; for example priorities {3, null, 1} give 1.
     */
    private static int minPriority( TrafficIncident[] incidents )
    {
        int temp;
        if (incidents != null) {
            temp = 99;
            for (int i = 0; i < incidents.length; i += 1)
            {
                if (incidents[i] != null) temp = Math.min( temp, incidents[i].getPriority(  ) );
            }
        } else {
            temp = 99;
        }
        return temp;
    }

    /**
     * Same scan as minPriority but over getIndex, with the same default of 99; for example indexes
     * {7, 2} give 2.
     */
    private static int minIndex( TrafficIncident[] incidents )
    {
        int temp;
        if (incidents != null) {
            temp = 99;
            for (int i = 0; i < incidents.length; i += 1)
            {
                if (incidents[i] != null) temp = Math.min( temp, incidents[i].getIndex(  ) );
            }
        } else {
            temp = 99;
        }
        return temp;
    }

    /**
     * Builds the check-widget panel for view 21009 from context data: optional images, a bold
     * time-offset line, an image matching the current screen, and a row of two text items with
     * commands 20108 and 2.
     */
    private Model buildTimeOffsetPanel()
    {
        UiFactory uifactory = ( (UiFactory) this.uiContainer );
        ResourceStore restore = this.audioSession.getResourceCacheBase(  );
        Vector vec = this.context.getVector( ITEMS_KEY );
        // Images are decoded again only when the context supplies a non-empty byte list; the
        // earlier ones are disposed first so that their resources are released before the map is
        // refilled.
        if ((vec != null) && (vec.size(  ) > 0)) {
            if ((this.iconsByKey != null) && (this.iconsByKey.size(  ) > 0)) {
                for (Enumeration e = this.iconsByKey.elements(  ); e.hasMoreElements(  );) ((Display2) e.nextElement(  )).dispose(  );
                this.iconsByKey.clear(  );
            }
            for (int i = 0; i < vec.size(  ); i += 1 )
            {
                Display2 d = uifactory.decodeDisplay( (byte[]) vec.elementAt( i ) );
                // The key is the image's own width and height, so two images of the same size keep
                // only the last one decoded.
                String key = d.getWidth(  ) + "X" + d.getHeight(  );
                if (this.iconsByKey == null) this.iconsByKey = new Hashtable( 2 );
                this.iconsByKey.put( key, d );
            }
        }
        // The offset is in minutes; its sign chooses the template pair and its absolute value
        // gives whole hours.
        int offsetMinutes = this.context.getIntOrMinusOne( KEY_TIME_OFFSET );
        String widthstr;
        StringResource alt = this.audioSession.getStringResource(  );
        String timeleft = restore.getString( 5016 );
        // Integer division drops leftover minutes: -150 gives hours 2 in the negative branch with
        // template 5048, 90 gives hours 1 with template 5029, and anything under 60 gives 0 and
        // uses the plural template.
        int hours = (Math.abs( offsetMinutes ) / 60);
        if (offsetMinutes < 0) {
            widthstr = alt.formatTemplate( (hours == 1) ? restore.getString( 5030 ) : restore.getString( 5048 ), new String[] { "" + hours} );
        } else {
            widthstr = alt.formatTemplate( (hours == 1) ? restore.getString( 5029 ) : restore.getString( 5047 ), new String[] { "" + hours} );
        }
        UiComponent c = uifactory.createTextWidget( 20108, restore.getString( 21 ), 4, 1 );
        UiComponent c2 = uifactory.createTextWidget( 2, restore.getString( 2 ), 2, 2 );
        ScrollableText cb = uifactory.createCheckWidget( 20011, true );
        ValueEditor lbl = ( (UiFactory) this.uiContainer ).createStringWidget( 0, "<bold>" + timeleft + "</bold> (" + widthstr + ")" );
        lbl.setByteValue( (byte) 1 );
        lbl.setFont( uifactory.getFont( 4 ) );
        lbl.setBoldFont( uifactory.getFont( 8 ) );
        lbl.setTextColor( -1, -1 );
        Container row1 = this.uiContainer.createContainer( 0 );
        row1.setAnchor( 3 );
        row1.setLookAndFeel( new ImageLnf( this.uiContainer ) );
        Display2 bg = this.uiContainer.getImage( 5, 0, this.uiContainer.getResources(  ) );
        row1.setImages( bg, bg );
        row1.setPreferredHeight( bg.getHeight(  ) );
        row1.add( lbl );
        cb.getContent(  ).add( (Component) row1 );
        Display2 image = null;
        // The lookup key puts screen height first and screen width minus the context's height
        // offset second; with a height of 480, a width of 800 and an offset of 100 it is
        // "480X700", and the image is added only when a decoded image has exactly that key.
        String key = this.audioSession.getScreenHeight(  ) + "X" + (this.audioSession.getScreenWidth(  ) - this.context.getIntOrMinusOne( KEY_HEIGHT_OFFSET ));
        if (( (this.iconsByKey != null) && this.iconsByKey.containsKey( key ) )) {
            image = (Display2) this.iconsByKey.get( key );
        }
        if (image != null) {
            ImageHolder ph = uifactory.createImageWidget( 0, image );
            ph.setPreferredHeight( image.getHeight(  ) );
            cb.getContent(  ).add( ph );
        }
        // row1 is reused for a second row holding two icon buttons; the first row has already been
        // added to the content, so the reassignment does not drop it.
        row1 = uifactory.createContainer( 0 );
        row1.setBorder( uifactory.getBorder( 9 ) );
        cb.getContent().add( (Component) row1 );
        row1.setLookAndFeel( new ImageLnf( this.uiContainer ) );
        bg = this.uiContainer.getImage( 650, 0, this.uiContainer.getResources(  ) );
        row1.setImages( bg, bg );
        row1.setAnchor( 3 );
        row1.setLayout( this.uiContainer.createLayout( 1 ) );
        row1.setPreferredWidth( Integer.MAX_VALUE );
        row1.setPreferredHeight( bg.getHeight(  ) );
        row1.setSpacing( 10 );
        BoundedItem to = uifactory.createTextItem( 20108, restore.getString( 21 ) );
        to.setIconIds( 10849, 10848 );
        // The two buttons take their size from the image of the first button's unfocused icon,
        // which gives them identical dimensions.
        Display2 w = uifactory.createDisplay( to.getImageId( false ), 0, uifactory.getResources(  ) );
        to.setPreferredHeight( w.getHeight(  ) );
        to.setPreferredWidth( w.getWidth(  ) );
        to.setAnchor( 3 );
        row1.add( to );
        BoundedItem from = uifactory.createTextItem( 2, restore.getString( 2 ) );
        from.setIconIds( 10849, 10848 );
        from.setPreferredHeight( w.getHeight(  ) );
        from.setPreferredWidth( w.getWidth(  ) );
        from.setAnchor( 3 );
        row1.add( from );
        // c and c2 repeat command ids 20108 and 2 used by the two buttons, so the same actions are
        // also reachable as panel commands.
        cb.getContent(  ).addCommands( new UiComponent[]
        {
            c, c2
        }, 0 );
        return cb;
    }

    /**
     * Maps an incident's index value to an image resource id; 1, 2, 3, 7 and 8 each have their own
     * image and every other value, including 0 and 4 to 6, falls back to 347.
     */
    protected static int resIdForType( int a_type )
    {
        int resId;
        switch (a_type) 
        {
            case 1:
                resId = 344;
                break;
            case 2:
                resId = 345;
                break;
            case 3:
                resId = 346;
                break;
            case 7:
                resId = 349;
                break;
            case 8:
                resId = 348;
                break;
            default:
                resId = 347;
                break;
        }
        return resId;
    }

    @Override
    public final void refresh(  )
    {
        // After the base refresh, all decoded images are disposed and the map is set to null, so
        // buildTimeOffsetPanel lazily creates a new one the next time items arrive.
        super.refresh(  );
        if (this.iconsByKey != null) {
            for (Enumeration e = this.iconsByKey.elements(  ); e.hasMoreElements(  );) ((Display2) e.nextElement(  )).dispose(  );
            this.iconsByKey = null;
        }
    }

    /**
     * Smallest incident index across all segments, using minIndex per segment; a null array, or
     * segments without incidents, leave the default 99.
     */
    protected final int minSegmentIndex( TrafficSegment[] segments )
    {
        int minb;
        if (segments != null) {
            minb = 99;
            for (int i = 0; i < segments.length; i += 1 )
            {
                if (segments[i] != null) minb = Math.min( minb, minIndex( segments[i].getIncidents(  ) ) );
            }
        } else {
            minb = 99;
        }
        return minb;
    }

    /**
     * Builds the summary header: a title with the elapsed update time and the sentence from
     * buildSummaryText, both set as columns of a legend widget drawn from a composite of images
     * 263 and 264.
     */
    protected Container buildSummaryRow( ServerRequest info, boolean suggested )
    {
        long updateTime;
        int events;
        // Event count and update time come from whichever of the two response types is supplied;
        // any other object, or null, gives zero for both.
        if (info instanceof TrafficRequest) {
            events = ((TrafficRequest) info).getEventCount();
            updateTime = ((TrafficRequest) info).getUpdateTime();
            minSegmentIndex(((TrafficRequest) info).getTrafficEvents());
        } else if (info instanceof TrafficProxy) {
            events = ((TrafficProxy) info).getSegmentCount();
            updateTime = ((TrafficProxy) info).getUpdateTime();
            minSegmentIndex(((TrafficProxy) info).getTrafficSegments());
        } else {
            updateTime = 0;
            events = 0;
        }
        UiFactory uifactory = ( (UiFactory) this.uiContainer );
        ResourceStore restore = this.audioSession.getResourceCacheBase(  );
        StringResource alt = this.audioSession.getStringResource(  );
        String ThereAre = restore.getString( 5005 );
        // The count is written as 0 whenever it is zero or negative, so a negative count never
        // appears.
        String w = (events <= 0) ? (ThereAre + " 0") : (ThereAre + " " + events);
        TextRenderer bg = uifactory.getFont( 5 );
        TextRenderer border = uifactory.getFont( 4 );
        String title = alt.formatTemplate( restore.getString( 5007 ), new String[]
        {
            UiWidgetFactory.formatDuration( updateTime, restore.getString( 23001 ), restore.getString( 23002 ) )
        } );
        NamedItem dist = uifactory.createTitle( 0, title );
        dist.setPadding( 2, 0, 0, 0 );
        dist.setColor( 16777215, 16777215 );
        dist.setTextColor( -1, -1 );
        dist.setFont( border );
        dist.setOpaque( false );
        dist.setHeight( border.getHeight(  ) );
        // The title width is its measured text width plus 20 pixels of slack, so a 120-pixel title
        // gets a width of 140.
        dist.setWidth( border.measure( title ) + 20 );
        // The cached text is cleared so that this row is built from info; see buildSummaryText.
        this.summaryText = "";
        NamedItem wv = uifactory.createTitle( 0, buildSummaryText( info, suggested ) );
        wv.setAnchor( 36 );
        wv.setColor( 16777215, 16777215 );
        wv.setTextColor( -1, -1 );
        wv.setFont( uifactory.getFont( 4 ) );
        wv.setOpaque( false );
        wv.setHeight( bg.getHeight(  ) );
        // The sentence's width is measured with font 5 even though it is drawn with font 4; its
        // height also comes from font 5.
        wv.setWidth( bg.measure( wv.getLabel(  ) ) + 20 );
        Container c = uifactory.createContainer( 0 );
        Component thelegend = (Component) uifactory.createEmptyWidget( 0 );
        thelegend.setPadding( 0, 0, 0, 0 );
        Display2 vlen = uifactory.getImage( 263, 0, uifactory.getResources() );
        Display2 hlen = uifactory.getImage( 264, 0, uifactory.getResources() );
        // The legend image is composed from the two images stacked, with a height equal to the sum
        // of their heights.
        Display2 legend = this.audioSession.getUiLite().createCompositeImage( vlen, null, hlen, vlen.getHeight() + hlen.getHeight() );
        thelegend.setImages( legend, legend );
        thelegend.setWidth( legend.getWidth(  ) );
        thelegend.setHeight( legend.getHeight(  ) );
        wv.setLeftMargin( 4 );
        wv.setRightMargin( 4 );
        thelegend.setOpaque( false );
        dist.setLeftMargin( 4 );
        // The right margin is half the legend's spacing, using a shift; a spacing of 10 gives 5.
        dist.setRightMargin( thelegend.getSpacing(  ) >> 1 );
        // The two titles are attached only if the factory returns a ListFrame; otherwise the
        // container holds just the legend image.
        if (thelegend instanceof ListFrame) 
        {
            ((ListFrame) thelegend).addColumn( wv );
            ((ListFrame) thelegend).addColumn( dist );
        }
        c.add( thelegend );
        return c;
    }

    protected Container buildRouteHeader( TrafficSegment trafficSegment, final String heading ) {
        return null;
    }

    /**
     * Creates a view for each known cached view id: four titled items with fixed string ids or
     * text from the context, two message boxes, the page from createCachedPage, and a titled item
     * with a fixed busy message; an unknown id gives null.
     */
    @Override
    protected final Focusable findCachedView( int viewId )
    {
        Focusable view;
        switch (viewId) 
        {
            case -2147462647:
                // The getInstance result is discarded because createMessageBox is called
                // statically.
                UiWidgetFactory.getInstance(  );
                view = UiWidgetFactory.createMessageBox( 4038, -1, 3, -1, this ).create(  );
                break;
            case -2147462643:
                UiWidgetFactory.getInstance(  );
                view = UiWidgetFactory.createMessageBox( 12003, -1, 20105, -1, this ).create(  );
                break;
            case -2147462636:
                view = UiWidgetFactory.getInstance(  ).createTitledItemById( 5018, 2, 7, this ).build(  );
                break;
            case -2147462635:
                view = UiWidgetFactory.getInstance(  ).createTitledItemById( 9, 2, 7, this ).build(  );
                break;
            case -2147462634:
            {
                // The text is read from the context under KEY_MESSAGE when the view is created, so
                // it has to be stored there beforehand.
                String key = this.context.getString( KEY_MESSAGE );
                view = UiWidgetFactory.getInstance(  ).createTitledItem( key, 2, 7, this ).build(  );
                break;
            }
            case -2147462632:
                view = UiWidgetFactory.getInstance(  ).createTitledItemById( 5042, 2, 7, this ).build(  );
                break;
            case -2147462630:
                view = this.createCachedPage(  );
                break;
            case -2147462627:
            {
                String msg = "Traffic Server is busy,please try again later";
                view = UiWidgetFactory.getInstance(  ).createTitledItem( msg, 2, 7, this ).build(  );
                break;
            }
            default:
                view = null;
                break;
        }
        return view;
    }

    @Override
    protected final Model refreshView( int model, Model view )
    {
        // View 21009 is rebuilt only once KEY_TIME_OFFSET_READY is set and view 21003 always is;
        // any other model, or 21009 before the flag is set, returns null and the passed view is
        // ignored.
        return ((model == 21009) && this.context.isSet( KEY_TIME_OFFSET_READY )) ? this.buildTimeOffsetPanel(  ) : ((model == 21003) ? this.buildTrafficDetailsPanel(  ) : null);
    }

    protected void addWarningRow( Container pc ) {
        // Needs at least two route segments. With fewer, no list height is set and no warning row is
        // added.
        if (this.routeListView.getSegmentCount() >= 2)
        {
            int bottom_overhang = 70;
            UiFactory uifactory = (UiFactory) this.uiContainer;
            ResourceStore restore = this.audioSession.getResourceCacheBase(  );
            // Both heights are read when the method runs, so the list limit follows the current
            // screen and view size.
            int scrollerH = ScreenHolder.getScreen().getHeight();
            int orgModelH = currentScreen.getHeight();
            // The list is limited to the view height minus the screen height minus 70 pixels (as
            // RouteSummaryPage limits its route list). For example, a view height of 1200 on an 800
            // pixel screen gives 1200 - 800 - 70 = 330.
            int offtop = orgModelH - scrollerH - bottom_overhang;
            this.routeListView.setPreferredHeight(offtop);
            Container row = uifactory.createContainer(1);
            // The warning text is string 5074, shown as a non-opaque label in its own row below
            // the list.
            TextComponent label = uifactory.createText(-1, restore.getString(5074));
            label.setValueColor(10872, 10872);
            label.setOpaque(false);
            label.setAnchor(3);
            row.add(label);
            pc.add((Component) row);
        }
    }

    /**
     * Returns the two column titles for the route list: the unit name with its first letter in
     * upper case, for example "miles" becomes "Miles", then string 5004; the unit name needs at
     * least one character for substring(0, 1).
     */
    protected String[] getTitleStrings(  )
    {
        StringResource alt = this.audioSession.getStringResource(  );
        ResourceStore restore = this.audioSession.getResourceCacheBase(  );
        String help = alt.getUnitName(  );
        return new String[]
        {
            (help.substring( 0, 1 ).toUpperCase(  ) + help.substring( 1 )), restore.getString( 5004 )
        };
    }

    /**
     * Translates input on three views into command ids; input that matches no rule, and every
     * other view, is passed to the base class.
     */
    @Override
    public int checkEvent( int viewId, InputEvent event )
    {
        switch(viewId) 
        {
        case 21002:
            // On view 21002 only type-2 events count: count -2 gives 20102, -24 gives 20109, and
            // either -8 or a space character gives 20110.
            if(event.getType() == 2) 
            {
                if(event.getCount() == -2) 
                    return 20102;
                if(event.getCount() == -24) 
                    return 20109;
                if(event.getCount() == -8) 
                    return 20110;
                if(event.getCharacter() == ' ') 
                    return 20110;
            }
            break;
        case 21003:
            // On view 21003 the -8 rule checks the event type, while the -2 rule (command 20103)
            // and the space rule (20110) accept any event type.
            if(event.getType() == 2 && event.getCount() == -8)
                return 20110;
            if(event.getCount() == -2)
                return 20103;
            if(event.getCharacter() == ' ') 
                return 20110;
            break;
        case 21009:
            // On view 21009 an event of type 55 gives 20115 and a count of -2 gives 20108, with
            // the type check done first.
            if(event.getType() == 55) 
                return 20115;
            if(event.getCount() == -2) 
                return 20108;
            break;
        default:
            break;
        }
        return super.checkEvent(viewId, event);
    }

    /**
     * Builds the panel for the segment stored under KEY_SEGMENT: legend row, route header, an
     * optional traffic bar, one table row for each incident, and an optional command row; the
     * segment must be present because its id is read straight away.
     */
    protected Model buildTrafficDetailsPanel(  )
    {
        boolean onSeg = this.context.getBoolean( KEY_SUGGESTED, false );
        this.context.get( KEY_TRAFFIC_RESPONSE );
        UiFactory uifactory = ( (UiFactory) this.uiContainer );
        TrafficSegment info = (TrafficSegment) this.context.get( TrafficKeys.KEY_SEGMENT );
        boolean hasLessComingCommand = this.context.isSet( KEY_SHOW_SEGMENT_COMMAND );
        ResourceStore restore = this.audioSession.getResourceCacheBase(  );
        StringResource alt = this.audioSession.getStringResource(  );
        ScrollableText cb = uifactory.createCheckWidget( 0, true );
        cb.getContent(  ).add( (Component) this.buildLegendRow( false ) );
        String heading = "<bold>" + info.getId() + "</bold>";
        // buildRouteHeader is overridable; subclasses return the container to show for the segment
        // with the bold id as its heading.
        cb.getContent(  ).add( (Component) this.buildRouteHeader( info, heading ) );
        Container container = uifactory.createRow( 0 );
        container.setHeight( Integer.MAX_VALUE );
        cb.getContent(  ).add( (Component) container );
        // The traffic bar is drawn only for a non-negative count on a segment of positive length.
        if ((info.getCount() >= 0) && (info.getLength() > 0)) 
            container.add( uifactory.createTrafficWidget( 0, info ) );
        Component sp = uifactory.createSimpleWidget( -1 );
        sp.setHeight( 20 );
        container.add( sp );
        if ((info.getIncidents(  ) != null) && (info.getIncidents(  ).length > 0)) {
            Container rowContainer = uifactory.createContainer( 0 );
            container.add( (Component) rowContainer );
            // Each non-null incident becomes a three-cell table row: a 15-pixel spacer, the
            // incident image with 5 pixels extra width, and wrapped text that fills the remaining
            // width.
            for (int i = 0; i < info.getIncidents(  ).length; i += 1 )
            {
                if (info.getIncidents(  )[i] != null) {
                    TrafficIncident incident = info.getIncidents(  )[i];
                    String thestreet = incident.getStreetName(  );
                    Display2 warnIcon = uifactory.getImage( resIdForType( incident.getIndex(  ) ), 0, this.audioSession.getResourceManager(  ) );
                    ImageHolder warnicon = uifactory.createImageWidget( 0, warnIcon );
                    warnicon.setOpaque( true );
                    warnicon.setColor( 16777215, 16777215 );
                    StringBuffer sb = new StringBuffer(  );
                    // The text concatenates the street template (string 5019), the description and
                    // the latitude phrase, each added only when present and followed by a space.
                    if ((thestreet != null) && (thestreet.length(  ) > 0)) 
                        sb.append( alt.formatTemplate( restore.getString( 5019 ), new String[] { thestreet } ) + " " );
                    if ((incident.getDescription(  ) != null) && (incident.getDescription(  ).length(  ) > 0)) sb.append( incident.getDescription(  ) + " " );
                    if (incident.getLatitude(  ) > 0) {
                        // A latitude of 1 uses string 5026, more than 99 uses 5028, and 2 to 99 uses
                        // 5027. A zero or negative latitude adds no such text.
                        sb.append( alt.formatTemplate( (incident.getLatitude(  ) == 1) ? restore.getString( 5026 ) : ((incident.getLatitude(  ) > 99) ? restore.getString( 5028 ) : restore.getString( 5027 )), new String[] {"" + incident.getLatitude(  )}));
                    }
                    ValueEditor description = uifactory.createStringWidget( 0, sb.toString(  ) );
                    description.setPadding( 2, 15, 2, 2 );
                    description.setAnchor( 1 );
                    description.setOpaque( true );
                    description.setWidth( Integer.MAX_VALUE );
                    description.setColor( 16777215, 16777215 );
                    description.setWrapping( true );
                    // All three cells share this height, the larger of the image height and the
                    // description height, so a 24-pixel image next to a 40-pixel text gives rows
                    // 40 pixels high.
                    int incidentHeight = Math.max( Math.max( 0, warnIcon.getHeight(  ) ), description.getHeight(  ) );
                    Container sta = uifactory.createContainerWithStyle( description, new StyleSpec( Integer.MAX_VALUE, 2147483646, 16777215, -1, -1, -1, -1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false ), uifactory );
                    Container iconCell = uifactory.createContainerWithStyle( warnicon, new StyleSpec( warnIcon.getWidth(  ) + 5, incidentHeight, 16777215, -1, -1, -1, -1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false ), uifactory );
                    Component ti = uifactory.createSimpleWidget( -1 );
                    ti.setWidth( 15 );
                    Container spacer = uifactory.createContainerWithStyle( ti, new StyleSpec( 15, incidentHeight, 16777215, 16777215, 16777215, 16777215, 16777215, (byte) 1, (byte) 1, (byte) 1, (byte) 1, false ), uifactory );
                    TableSource outerTableF = uifactory.createTableSource( false, uifactory );
                    Container[] rows = new Container[] { spacer, iconCell, sta };
                    outerTableF.setRows( rows );
                    outerTableF.setOpaque( true );
                    rowContainer.add( outerTableF );
                }
            }
        } else if (info.getCount() < 0) {
            ValueEditor text = uifactory.createStringWidget( 0, restore.getString( 1054 ) );
            text.setByteValue( (byte) 1 );
            text.setFont( uifactory.getFont( 4 ) );
            text.setPadding( 15, 15, 2, 2 );
            container.add( text );
        }

        // The row with command 20104 is added only when KEY_SHOW_SEGMENT_COMMAND is set and the
        // view is not marked as suggested.
        if ((!onSeg) && hasLessComingCommand) {
            Container row1 = this.uiContainer.createContainer( 0 );
            row1.setBorder( this.uiContainer.getBorder( 2 ) );
            row1.setLookAndFeel( new ImageLnf( this.uiContainer ) );
            Display2 bg = this.uiContainer.getImage( 650, 0, this.uiContainer.getResources(  ) );
            row1.setImages( bg, bg );
            row1.setAnchor( 3 );
            row1.setWidth( Integer.MAX_VALUE );
            row1.setPadding( 0, 0, 8, 8 );
            BoundedItem description = ( (UiFactory) this.uiContainer ).createTextItem( 20104, restore.getString( 5064 ) );
            description.setCommand( this.uiContainer.createTextWidget( 20104, "", 4, 1 ), 1 );
            description.setAnchor( 3 );
            description.setValueColor( 11355, 11354 );
            description.setTextColor( ThemeColors.buttonTextColor, ThemeColors.buttonTextFocusedColor );
            row1.add( description );
            cb.getContent(  ).add( (Component) row1 );
        }
        return cb;
    }

    /**
     * The text is built once and kept in summaryText; while it is non-empty, later calls return it
     * unchanged whatever info and suggested are; buildSummaryRow resets it to empty so that a new
     * response shows new figures.
     */
    protected String buildSummaryText( ServerRequest info, boolean suggested ) {
        if( this.summaryText != null && this.summaryText.length() != 0)
            return this.summaryText;

        // The segment index starts after the tracker's current segment while navigation runs, and
        // one more when it is paused; for example a tracker index of 3 gives 4, or 5 if paused,
        // and 0 when navigation is not running.
        NavigationController nav = this.audioSession.getNavigationController();
        RouteProgress pointer = nav.getTracker();
        RouteController route = this.audioSession.getRouteController();
        int segIndex = nav.isRunning() ? pointer.getSegmentIndex() + 1 : 0;
        if(nav.isRunning() && nav.isPaused())
            segIndex++;

        com.fenvovel.module.nav.routesummary.RouteProgress pg = new com.fenvovel.module.nav.routesummary.RouteProgress(route, segIndex, this.audioSession);
        RouteResult routeResult = pg.route;
        // The savings figure is computed only for a non-suggested route with a route result; the
        // route style test passes true only for style 7, with 10 as the second argument.
        int savings = routeResult != null && !suggested ? routeResult.countNodes((pg.getRouteStyle() == 7), 10) : 0;
        int timelost;
        // The lost time comes from the response object, read as an int from either type, and is 0
        // for anything else.
        if(info instanceof TrafficRequest)
            timelost = ((TrafficRequest) info).getTimeLost();
        else if(info instanceof TrafficProxy)
            timelost = (int) ((TrafficProxy) info).getDuration();
        else
            timelost = 0;
        ResourceStore restore = this.audioSession.getResourceCacheBase();
        String dur1 = UiWidgetFactory.formatDuration(savings, restore.getString(23001), restore.getString(23002));
        // timelost is scaled by 1000 before formatting, while savings is passed as returned by
        // countNodes.
        String dur2 = UiWidgetFactory.formatDuration(timelost * 1000, restore.getString(23001), restore.getString(23002));

        // A suggested route shows string 23003 with the lost time; otherwise string 23004 with the
        // savings, followed by a bracketed lost-time clause only when that time is not zero.
        if(suggested)
            this.summaryText = restore.getString(23003) + " " + "<bold>" + dur2 + "</bold>";
        else
        if(timelost == 0)
            this.summaryText = restore.getString(23004) + " " + "<bold>" + dur1 + "</bold>";
        else this.summaryText = restore.getString(23004) + " " + "<bold>" + dur1 + "</bold>" + " (" + restore.getString(23005) + " " + dur2 + " " + restore.getString(23006) + ")";

        return this.summaryText;
    }

    /**
     * On view 21002 the list's selected index is copied into the context under KEY_SELECTED_INDEX
     * and true is returned without asking the base class; every other view goes to the base class.
     */
    @Override
    public final boolean acceptsAction( int go, int command )
    {
        if (go == 21002) 
        {
            int selected = this.routeListView.getSelectedIndex(  );
            this.context.putInt( KEY_SELECTED_INDEX, selected );
            return true;
        }
        return super.acceptsAction( go, command );
    }

    /**
     * Builds a bordered row of three full-size buttons from the id pairs in widths, each being a
     * command id and the string id of its label; the strings come from store 1 of the
     * ResourceManager, not from the session's cache.
     */
    protected final Container buildLegendRow( boolean suggested )
    {
        Container row1 = this.uiContainer.createContainer( 0 );
        row1.setBorder( this.uiContainer.getBorder( 2 ) );
        row1.setLookAndFeel( new ImageLnf( this.uiContainer ) );
        Display2 bg = this.uiContainer.getImage( 5, 0, this.uiContainer.getResources(  ) );
        row1.setImages( bg, bg );
        ResourceStore restore = ResourceManager.getInstance( ).getResource( 1 );
        int defTitleBorderColor = suggested ? 2 : 16;
        Container c = this.uiContainer.createContainer( 0 );
        c.setBorder( this.uiContainer.getBorder( 1 ) );
        c.setPadding( 8, 8, 5, 5 );
        c.setAnchor( 3 );
        int widths[][] = {
                          { 20113, 5075 },
                          { 20112, 5076 },
                          { 20114, 5077 }
         };
        int allWidths[][] = {{defTitleBorderColor, 24036}, { 20113, 5075 }, { 20112, 5076 }, { 20114, 5077 }};
        c.setLayout( this.uiContainer.createLayout( 1 ) );
        c.setPreferredWidth( Integer.MAX_VALUE );
        for (int i = 0; i < widths.length; i++) 
        {
            int j = widths[i][0];
            String colWidth = restore.getString( widths[i][1] );
            BoundedItem cw = UiWidgetFactory.getInstance().createButton( j, colWidth, -1, -1, 11409, 11408 );
            cw.setWidth( 2147483646 );
            cw.setHeight( 2147483646 );
            cw.setTextColor( ThemeColors.buttonTextColor, ThemeColors.buttonTextFocusedColor );
            // Each button's command is a text widget with the same command id as the button.
            cw.setCommand( this.uiContainer.createTextWidget( widths[i][0], "", 4, 1 ), 1 );
            int valObj = -1;
            int valFocusedObj = -1;
            // The index picks the same value colour for both states; the third button also uses
            // its focused text colour for both states, so its text does not change on focus.
            switch (i) {
                case 0:
                    valObj = 11410;
                    valFocusedObj = 11410;
                    break;
                case 1:
                    valObj = 11412;
                    valFocusedObj = 11412;
                    break;
                case 2:
                    valObj = 11415;
                    valFocusedObj = 11415;
                    cw.setTextColor( cw.getTextColor(true), cw.getTextColor(true) );
                    break;
                default:
                    break;
            }
            cw.setValueColor(valObj, valFocusedObj);
            c.add(cw);
        }
        row1.add( (Component) c );
        return row1;
    }

    /**
     * Builds the panel for the incident stored under KEY_INCIDENT: header title 5034, the incident
     * image and title, then the street name and description.
     */
    protected Model buildSegmentDetailPanel(  )
    {
        TrafficIncident info = (TrafficIncident) this.context.get( KEY_INCIDENT );
        UiFactory uifactory = ( (UiFactory) this.uiContainer );
        ResourceStore restore = this.audioSession.getResourceCacheBase(  );
        Model model = uifactory.createCheckWidget( 20012, true );
        NamedItem incidentDetailsTitle = uifactory.createTitle( 0, restore.getString( 5034 ) );
        model.getHeader(  ).add( incidentDetailsTitle );
        Container cont = model.getContent(  );
        Container details = uifactory.createRow( 0 );
        cont.add( (Component) details );
        Component sp = uifactory.createSimpleWidget( 0 );
        sp.setHeight( 20 );
        details.add( sp );
        // incident icon and title, aligned with the route segment rows
        Container subTrafficContainer = uifactory.createContainer( 0 );
        subTrafficContainer.setBorder( uifactory.getBorder( 0 ) );
        // The image is picked from the incident's index through resIdForType, as in the segment
        // detail rows.
        Display2 warnIcon = uifactory.getImage( resIdForType( info.getIndex(  ) ), 0, this.audioSession.getResourceManager(  ) );
        ImageHolder warnicon = uifactory.createImageWidget( 0, warnIcon );
        warnicon.setWidth( warnIcon.getWidth(  ) );
        warnicon.setOpaque( false );
        warnicon.setLeftMargin( 15 );
        warnicon.setRightMargin( 0 );
        subTrafficContainer.add( warnicon );
        TextComponent warnLength = uifactory.createLabel( info.getTitle(  ), 0 );
        warnLength.setColor( 16777215, 16777215 );
        warnLength.setOpaque( false );
        warnLength.setHeight( warnIcon.getHeight(  ) );
        warnLength.setFont( ElementFactory.createFont( uifactory, 143 ) );
        // The title's left margin places it after the image: image width plus the image's own
        // 15-pixel margin plus a 10-pixel gap, so a 32-pixel image gives 57.
        warnLength.setLeftMargin( warnIcon.getWidth(  ) + 15 + 10 );
        warnLength.setRightMargin( 10 );
        subTrafficContainer.add( warnLength );
        subTrafficContainer.setHeight( warnIcon.getHeight(  ) );
        details.add( (Component) subTrafficContainer );
        Component ti = uifactory.createSimpleWidget( 2 );
        ti.setHeight( 20 );
        details.add( ti );
        String title = info.getStreetName(  );
        String desc = info.getDescription(  );
        // With no street name only the description is shown; otherwise the street name is bold
        // with a colon, followed by a line break and the description.
        if ((title == null) || (title.length(  ) == 0)) title = desc;
        else title = "<bold>" + title + ":</bold>\n" + desc;
        ValueEditor textDescription = uifactory.createStringWidget( 0, title );
        textDescription.setFont( uifactory.getFont( 7 ) );
        textDescription.setBoldFont( uifactory.getFont( 8 ) );
        textDescription.setPadding( 15, 15, 2, 2 );
        textDescription.setOpaque( false );
        details.add( textDescription );
        return model;
    }

    @Override
    protected final Model createView( int go )
    {
        Model view;
        switch (go)
        {
        // Builds the summary list: a legend row (only when not suggested), the summary header, and
        // one route item for each non-null segment of the response; a response of any other type
        // gives an empty list.
        case 21002:
        {
            ServerRequest infoT = (ServerRequest) this.context.get( KEY_TRAFFIC_RESPONSE );
            boolean suggested = this.context.getBoolean( KEY_SUGGESTED, false );
            TrafficSegment[] routeSegs;
            if (infoT instanceof TrafficRequest)
                routeSegs = ((TrafficRequest) infoT).getTrafficEvents();
            else if (infoT instanceof TrafficProxy)
                routeSegs = ((TrafficProxy) infoT).getTrafficSegments();
            else
                routeSegs = null;
            UiFactory uifactory = (UiFactory) this.uiContainer;
            ResourceStore restore = this.audioSession.getResourceCacheBase();
            StringResource altore = this.audioSession.getStringResource();
            RouteFactory routeFactory = AppContext.getInstance().getRouteFactory();

            Container summary = buildSummaryRow(infoT, suggested);
            ScrollableText trafficParent = uifactory.createCheckWidget(0, true);
            if( !suggested )
                trafficParent.getContent().add((Component) buildLegendRow( true ));
            trafficParent.getContent().add((Component) summary);
            routeListView = routeFactory.createRouteList( 0, uifactory, getTitleStrings());
            trafficParent.getContent().add((Component) routeListView);

            NavigationController nav = this.audioSession.getNavigationController();
            // Toggles are built with the inverse of this flag, which is true only when navigation
            // runs, the handset is connected and airplane mode is off.
            boolean hasHandset = (nav.isRunning() && this.audioSession.getHandset().isConnected() && !this.audioSession.getHandset().isAirplaneModeOn()) ? true : false;
            int highlightIndex = -1;
            // The highlighted row is the tracker's segment index, one further when paused; it
            // stays -1, matching no row, when navigation is not running.
            if (nav.isRunning())
            {
                int index = nav.getTracker().getSegmentIndex();
                if ( nav.isPaused() )
                    index++;
                highlightIndex = index;
            }
            for(int i = 0; routeSegs != null && i < routeSegs.length; i++)
            {
                TrafficSegment trafficSegment = routeSegs[i];
                if(trafficSegment != null)
                {
                    String heading = trafficSegment.getId();
                    int incs = trafficSegment.getIncidents() != null ? trafficSegment.getIncidents().length : 0;
                    String segment = altore.formatDistance((long) trafficSegment.getStartIndex());
                    // A negative count marks old data; the bar colour then comes from incident
                    // priority instead of from the count.
                    boolean hasOldData = trafficSegment.getCount() < 0;
                    String delay = altore.formatLength(trafficSegment.getCount(), false);
                    int barColor = 0xFFFFFF;
                    if(trafficSegment.getCount() < 0) 
                    {
                        // Priority 1, 2 and 3 pick the same values as severityColors entries 0, 1
                        // and 2; any other value, including the default 99 when there are no
                        // incidents, picks the last entry.
                        int priority = minPriority(trafficSegment.getIncidents());
                        switch(priority) 
                        {
                            case 1:
                                barColor = 0xFFFF0000;
                                break;
                            case 2:
                                barColor = 0xFFFFA500;
                                break;
                            case 3:
                                barColor = 0xFFFFF500;
                                break;
                            default:
                                barColor = 0xFF32CD32;
                                break;
                        }
                    }
                    else 
                    {
                        if(trafficSegment.getLength( ) > 0) 
                        {
                            int colorIndex;
                            // The step is a quarter of the length, at least 1, and the entry index
                            // is count divided by step, limited to the last entry; a length of 40
                            // gives a step of 10, so a count of 25 picks entry 2 and a count of 50
                            // is limited to 3.
                            int step = Math.max(1, (trafficSegment.getLength()) >> 2);
                            colorIndex = Math.min(severityColors.length - 1, trafficSegment.getCount() / step);
                            barColor = severityColors[colorIndex];
                        }
                    }
                    Component bar = null;
                    // A badge is made only when the segment has incidents, from their lowest
                    // priority, their count and their lowest index; otherwise bar stays null.
                    if(incs > 0)
                    {
                        int priority = minPriority(trafficSegment.getIncidents());
                        int minb = minIndex(trafficSegment.getIncidents());
                        bar = this.barFactory.createLabel(priority, incs, minb, uifactory);
                    }
                    boolean isCurrentSegment = (i == highlightIndex);
                    RouteItem item = routeFactory.createDetailedRouteItem(i, segment, heading, delay, barColor, bar, hasOldData, uifactory, isCurrentSegment);
                    // At most five commands are set, so the array of 20 keeps null entries after
                    // the last one used.
                    UiComponent[] newthings = new UiComponent[20];
                    int count = 0;
                    if(!suggested)
                    {
                        // The context must be the TrafficAlertFlow here. Command 20107 is left
                        // out when the alert came from route planning, and command 20104 is left out for the first
                        // segment.
                        if(!((TrafficAlertFlow) this.context).isFromRoutePlanning()) 
                        {
                            newthings[count++] = uifactory.createTextWidget(20107, restore.getString(74), 8, 0);
                        }
                        if(i != 0) 
                            newthings[count++] = uifactory.createTextWidget(20104, restore.getString(5064), 8, 0);
                        newthings[count++] = uifactory.createTextWidget(20106, restore.getString(5015), 8, 0);
                        newthings[count++] = createToggleDialog(20112, 13, !hasHandset);
                        newthings[count++] = createToggleDialog(20113, 14, !hasHandset);
                        item.setCommands(newthings, 0);
                    }
                    routeListView.addChild(item);
                }
            }
            // The warning row follows the list only for a non-suggested response, and
            // addWarningRow also needs at least two segments in the list.
            if(!suggested) 
            {
                addWarningRow(trafficParent.getContent());
            }

            // Every view built here gets an OK command with id 3, whether or not the list has any
            // rows.
            UiComponent ok = uifactory.createTextWidget(3, restore.getString(6), 2, 2);
            trafficParent.getContent().addCommand(ok, ok.getCommandId());
            view = trafficParent;
            break;
        }
        case 21003:
            view = buildTrafficDetailsPanel();
            break;
        case 21009:
            view = buildTimeOffsetPanel();
            break;
        case 21015:
            view = buildSegmentDetailPanel();
            break;
        default:
            view = null;
            break;
        }
        return view;
    }

    /**
     * While the state is the cached page id, a type-1 event of event type 1 or a type-2 event with
     * count -7 checks the popup from KEY_POPUP; if any child of its first container is a checked
     * CompositeUiItem, traffic setting 5 is set to 2 and saved once. It returns false in every
     * case.
     */
    @Override
    public final boolean acceptEvent( InputEvent evt ) {
        switch(this.context.currentState)
        {
        case -2147462630:
            if(evt.getType() == 1 && evt.getEventType() == 1 || evt.getType() == 2 && evt.getCount(  ) == -7) {
                Focusable popup = (Focusable) this.context.get( KEY_POPUP );
                if( popup != null )
                {
                    // The popup's first child is cast to Container without a check, so the popup
                    // stored under KEY_POPUP must have a container as child 0.
                    Container segC = (Container) popup.getChild(0);
                    for(int i = 0; i < segC.getChildCount(); i ++)
                    {
                        Component child = segC.getChild(i);
                        if(child != null && child instanceof CompositeUiItem && ((CompositeUiItem) child).isChecked())
                        {
                            ServerProxyRegistry.getInstance().getTraffic().setItemValue(5, 2);
                            ServerProxyRegistry.getInstance().getTraffic().save();
                            break;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Gives a help key for the summary, details and time-offset views; other views use the base
     * class key.
     */
    @Override
    public final String getHelpKey( int go )
    {
        if (go == 21002) {
            return "$//$trafficsummary";
        } else if (go == 21003) {
            return "$//$trafficdetails";
        } else if (go == 21009) {
            return "$//$suggestedroute";
        }
        return super.getHelpKey( go );
    }

    /**
     * Colour entries ordered by index; buildSummaryList's count ratio chooses among them, and
     * index 0 serves ratios under one step.
     */
    private static int[] severityColors = new int [] {0xFFFF0000, 0xFFFFA500, 0xFFFFF500, 0xFF32CD32};
}
