package com.fenvovel.ui.uilite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;

import java.util.Vector;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.thread.Schedulable;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.trace.TraceLogger;
import com.fenvovel.framework.trace.TraceTarget;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.ui.android.Callback;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Item;
import com.fenvovel.framework.uilite.ItemListener;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Menu2;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Scaler;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.framework.uilite.android.ComponentLayout;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.ThemeProvider;
import com.fenvovel.ui.uilite.inner.KeyHandlingPanel;

/**
 * Builds the platform widgets for the toolkit and, as a task with a 500 ms interval, hands a
 * type-52 timer event to the reporter in onDue.
 */
public abstract class UiFactory2
  implements Schedulable, Toolkit
{
  protected TextRenderer defaultFont;
  private Vector fontTable;
  private volatile Graphics offscreenCanvas;
  private Scaler resourceBundle;
  private ThemeProvider lnfDefinition;
  private UiHelperProvider configProvider;
  protected Model reporter;
  protected TaskScheduler threadManager;
  protected BitOps dataCache;
  private TraceTarget traceLogger;
  private long timeoutMillis = 500L;
  private long timestamp = -1L;
  protected Context context;
  
  public UiFactory2(TaskScheduler paramTaskScheduler, UiHelperProvider paramUiHelperProvider, TraceLogger paramTraceLogger, TraceTarget paramTraceTarget, ObjectStore paramObjectStore, BitOps paramBitOps, Context paramContext)
  {
    this.threadManager = paramTaskScheduler;
    this.configProvider = paramUiHelperProvider;
    paramTaskScheduler.addTask(this);
    this.traceLogger = paramTraceTarget;
    this.dataCache = paramBitOps;
    this.context = paramContext;
    ScreenHelper.getInstance().setContext(paramContext);
    initFontTable();
    KeyEventHandler localKeyEventHandler = new KeyEventHandler();
    // Key handling is attached only when the context is an Activity; other contexts get no key
    // handler.
    if ((paramContext instanceof Activity)) {
      localKeyEventHandler.attach(this, (Activity)paramContext);
    }
  }
  
  /**
   * Flips each row left to right into a new bitmap; the input is not changed. For width 4, column
   * 0 lands in column 3 and column 3 in column 0. Two int arrays of width times height pixels are
   * held at once.
   */
  private static Bitmap mirrorBitmap(Bitmap paramBitmap)
  {
    int j = paramBitmap.getWidth();
    int m = paramBitmap.getHeight();
    int[] arrayOfInt1 = new int[j * m];
    paramBitmap.getPixels(arrayOfInt1, 0, j, 0, 0, j, m);
    int[] arrayOfInt2 = new int[j * m];
    int i = 0;
    while (i < m)
    {
      int k = 0;
      while (k < j)
      {
        arrayOfInt2[(i * j + (j - k - 1))] = arrayOfInt1[(i * j + k)];
        k += 1;
      }
      i += 1;
    }
    ScreenHelper.getInstance();
    paramBitmap = ScreenHelper.createBitmap(j, m);
    paramBitmap.setPixels(arrayOfInt2, 0, j, 0, 0, j, m);
    return paramBitmap;
  }
  
  @Override
  public final int getCount()
  {
    // Needs setScaler first; the scaler is null until then, and the same holds for the other
    // metric getters.
    return this.resourceBundle.scaleY(-3);
  }
  
  @Override
  public final UiComponent createComponent(int paramInt1, String paramString, int paramInt2, int paramInt3)
  {
    return new ThemeEntry(paramInt1, paramString, paramInt2, paramInt3);
  }
  
  @Override
  public TextRenderer createFont(int paramInt)
  {
    return createFontForStyle(paramInt);
  }
  
  // Style bits: 1 bold, 2 italic, 4 underline
  @Override
  public final TextRenderer createRendererSized(int paramInt1, int paramInt2)
  {
    Typeface localTypeface = Typeface.DEFAULT;
    // Bold with italic and italic alone switch to the serif family; bold alone keeps the default
    // family.
    if (((paramInt1 & 0x1) != 0) && ((paramInt1 & 0x2) != 0)) {
      localTypeface = Typeface.create(Typeface.SERIF, 3);
    } else if ((paramInt1 & 0x1) != 0) {
      localTypeface = Typeface.create(localTypeface, 1);
    } else if ((paramInt1 & 0x2) != 0) {
      localTypeface = Typeface.create(Typeface.SERIF, 2);
    }
    TypefaceMetrics localTypefaceMetrics = new TypefaceMetrics(localTypeface);
    localTypefaceMetrics.setTextSize(paramInt2);
    if ((paramInt1 & 0x4) != 0) {
      localTypefaceMetrics.paint.setUnderlineText(true);
    }
    return localTypefaceMetrics;
  }
  
  @Override
  public Display2 createDisplay(int paramInt1, int paramInt2, ResourceStore paramResourceStore)
  {
    return new BitmapImage2(paramInt1, paramInt2, this, paramResourceStore, this.dataCache);
  }
  
  @Override
  public final Display2 decodeDisplay(byte[] paramArrayOfByte)
  {
    // Unnamed data is decoded with an empty name.
    return decodeNamedDisplay(paramArrayOfByte, "");
  }
  
  @Override
  public final Display2 decodeNamedDisplay(byte[] paramArrayOfByte, String paramString)
  {
    return new BitmapImage(paramArrayOfByte, paramString, this.dataCache, this);
  }
  
  @Override
  public Viewport createViewport(int paramInt, MapView paramMapView)
  {
    return new TooltipItem(-1, this.context, this, paramMapView);
  }
  
  @Override
  public final InputEvent createEvent(int paramInt1, int paramInt2, int paramInt3, ListView2 paramListView2)
  {
    return new InputEvent(paramInt1, paramInt2, paramInt3, paramListView2);
  }
  
  @Override
  public ImageHolder createImageHolder(int paramInt, Display2 paramDisplay2)
  {
    return new ImageWidget(paramInt, paramDisplay2, this.context, this);
  }
  
  @Override
  public TextComponent createTextComponent(String paramString, int paramInt)
  {
    TextComponent localTextComponent = new TextWidget(paramString, paramInt, this.context, this);
    // The theme provider must be set before labels, tree nodes, models or sliders are created.
    localTextComponent.setLookAndFeel(this.lnfDefinition.getLabelLook(this));
    return localTextComponent;
  }
  
  @Override
  public Tree createTree(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    return new ListWidget(paramInt, paramBoolean1, paramBoolean2, this.context, this);
  }
  
  @Override
  public TreeNode createTreeNode(int paramInt, String paramString, Display2 paramDisplay21, Display2 paramDisplay22)
  {
    BaseWidget localBaseWidget = new BaseWidget(paramInt, paramString, this.context, this);
    ((Component)localBaseWidget).setLookAndFeel(this.lnfDefinition.getLabelLook(this));
    return localBaseWidget;
  }
  
  @Override
  public Model createModel(int paramInt, boolean paramBoolean)
  {
    return new UiScreen(paramInt, this.lnfDefinition.getGenericLook(this), this.context, this);
  }
  
  @Override
  public TextField createTextField(String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3, int paramInt3)
  {
    return new com.fenvovel.ui.uilite.TextField(paramInt3, paramString2, paramInt1, paramInt2, paramString3, this.context, this);
  }
  
  @Override
  public Item createItem(int paramInt, String paramString, boolean paramBoolean, ItemListener paramItemListener, Component paramComponent)
  {
    return new MenuNode(paramInt, this.context, this, paramString, false, paramItemListener, paramComponent);
  }
  
  @Override
  public final Object decodeObject(byte[] paramArrayOfByte, int paramInt)
  {
    return decodeNamedObject(paramArrayOfByte, paramInt, "");
  }
  
  // Orientation: 1, 2, 3 rotate by 90, 180, 270 degrees; 4 mirrors horizontally
  @Override
  public final Object decodeNamedObject(byte[] paramArrayOfByte, int paramInt, String paramString)
  {
    ScreenHelper.getInstance();
    Bitmap localBitmap = ScreenHelper.decodeBitmap(paramArrayOfByte, paramString);
    if (localBitmap == null)
    {
      localBitmap = null;
    }
    else if (paramInt != 0)
    {
      // Rotations of 90 and 270 degrees swap the result's width and height; filtering is on, so
      // rotated pixels are smoothed.
      Matrix localMatrix = new Matrix();
      Bitmap transformedBitmap;
      switch (paramInt)
      {
      case 1: 
        localMatrix.postRotate(90.0F);
        transformedBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), localMatrix, true);
        break;
      case 2: 
        localMatrix.postRotate(180.0F);
        transformedBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), localMatrix, true);
        break;
      case 3: 
        localMatrix.postRotate(270.0F);
        transformedBitmap = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), localBitmap.getHeight(), localMatrix, true);
        break;
      case 4: 
        transformedBitmap = mirrorBitmap(localBitmap);
        break;
      // Codes 5, 6 and any unlisted code leave the decoded bitmap as it is.
      case 5: 
        transformedBitmap = null;
        break;
      case 6: 
        transformedBitmap = null;
        break;
      default: 
        transformedBitmap = null;
        break;
      }
      if (transformedBitmap != null) {
        localBitmap = transformedBitmap;
      }
    }
    return localBitmap;
  }
  
  @Override
  public void setCallback(Callback paramCallback) {}
  
  @Override
  public final void setScaler(Scaler paramScaler)
  {
    this.resourceBundle = paramScaler;
  }
  
  @Override
  public final void setLnfFactory(ThemeProvider paramThemeProvider)
  {
    this.lnfDefinition = paramThemeProvider;
  }
  
  @Override
  public final void setModel(Model paramModel)
  {
    this.reporter = paramModel;
  }
  
  @Override
  public final int getCapacity()
  {
    return this.resourceBundle.scaleY(-4);
  }
  
  @Override
  public final Display2 createImage(int paramInt1, int paramInt2)
  {
    return new BitmapImage(paramInt1, paramInt2, this.dataCache, this);
  }
  
  @Override
  public final void setLastRun(long paramLong)
  {
    this.timestamp = paramLong;
  }
  
  @Override
  public final boolean isTransparent(int paramInt)
  {
    // Only the alpha byte counts: 0x00FFFFFF is transparent, 0x01000000 is not.
    return (0xFF000000 & paramInt) == 0;
  }
  
  @Override
  public final int getWidth()
  {
    return this.resourceBundle.scaleY(-5);
  }
  
  @Override
  public final Graphics createGraphics(int paramInt1, int paramInt2)
  {
    // Created once with the size from the first call; later sizes are ignored and every caller
    // shares the same instance.
    if (this.offscreenCanvas == null)
    {
      synchronized (this)
      {
        if (this.offscreenCanvas == null)
        {
          Graphics localGraphics = new CanvasGraphics(this.dataCache, this, paramInt1, paramInt2);
          localGraphics.drawText(getDefaultFont());
          this.offscreenCanvas = localGraphics;
        }
      }
    }
    return this.offscreenCanvas;
  }
  
  @Override
  public Container createContainer(int paramInt)
  {
    return new ContentPanel(paramInt, this.context, this);
  }
  
  @Override
  public final void onDue(long paramLong)
  {
    if (this.reporter != null)
    {
      // Type 52 is the timer event TextWidget scrolls on; nothing is sent until a reporter is set.
      InputEvent localInputEvent = createEvent(52, 0, 0, null);
      localInputEvent.setType(52);
      localInputEvent.setCode(0);
      localInputEvent.setCount(0);
      localInputEvent.setHandler(null);
      localInputEvent.setExtra(null);
      localInputEvent.setPayload((Object)null);
      this.reporter.removeEvent(localInputEvent);
    }
  }
  
  @Override
  public final int getHeight()
  {
    return this.resourceBundle.scaleY(-6);
  }
  
  @Override
  public Menu2 createMenu(int paramInt)
  {
    return new TabContainer(0, null, this.context, this);
  }
  
  @Override
  public final int getDepth()
  {
    return this.resourceBundle.scaleY(-8);
  }
  
  @Override
  public LayoutManager createLayoutManager(int paramInt)
  {
    ComponentLayout localComponentLayout;
    switch (paramInt)
    {
    // Any type not listed here returns null.
    case 0: 
      localComponentLayout = new AbsoluteContainer(this.context, this);
      break;
    case 1: 
      localComponentLayout = new HorizontalScrollPanel(this.context, this);
      break;
    case 2: 
      localComponentLayout = new ContainerPage(this.context, this);
      break;
    case 4: 
      localComponentLayout = new LinearContainer(this.context, this);
      break;
    case 6: 
      ContainerPage localContainerPage = new ContainerPage(this.context, this);
      localComponentLayout = localContainerPage;
      // Gravity 1 centres the page content horizontally.
      localContainerPage.content.setGravity(1);
      break;
    case 7: 
      FormContainer localFormContainer = new FormContainer(this.context, this);
      localComponentLayout = localFormContainer;
      localFormContainer.setLayoutMode(FormContainer.ABSOLUTE_MODE);
      break;
    case 8: 
      localComponentLayout = new ContainerPage(this.context, this);
      break;
    case 9: 
    case 11: 
      HorizontalScrollPanel localHorizontalScrollPanel = new HorizontalScrollPanel(this.context, this);
      localComponentLayout = localHorizontalScrollPanel;
      // Gravity 16 centres the panel content vertically.
      localHorizontalScrollPanel.content.setGravity(16);
      break;
    default: 
      localComponentLayout = null;
      break;
    }
    return localComponentLayout;
  }
  
  @Override
  public final int getFlags()
  {
    return this.resourceBundle.scaleY(-10);
  }
  
  @Override
  public Container createPanel(int paramInt)
  {
    return new ContentPanel(paramInt, this.context, this);
  }
  
  @Override
  public TextRenderer getDefaultFont()
  {
    // A new default font on every call.
    return new TypefaceMetrics(Typeface.DEFAULT);
  }
  
  @Override
  public Focusable createFocusable(int paramInt)
  {
    return new UiDialog(0, this.context, this);
  }
  
  @Override
  public final long getLastRun()
  {
    return this.timestamp;
  }
  
  @Override
  public Slider createSlider(int paramInt)
  {
    Slider localSlider = new ProgressView(0, this.context, this);
    localSlider.setLookAndFeel(this.lnfDefinition.getScrollLook(this));
    return localSlider;
  }
  
  @Override
  public final long getInterval()
  {
    return this.timeoutMillis;
  }
  
  @Override
  public ComponentGroup createGroup(int paramInt)
  {
    return null;
  }
  
  @Override
  public final ResourceStore getResources()
  {
    // Null until setLnfFactory has been called.
    if (this.lnfDefinition != null) {
      return this.lnfDefinition.getResourceProvider();
    }
    return null;
  }
  
  /**
   * Styles 2, 5, 8, 11 and 13 are bold, 14 is monospace and all others plain; the size comes from
   * the font table.
   */
  public TextRenderer createFontForStyle(int paramInt)
  {
    Typeface localTypeface = Typeface.DEFAULT;
    new TypefaceMetrics(localTypeface);
    TypefaceMetrics localTypefaceMetrics;
    switch (paramInt)
    {
    case 1: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 0));
      break;
    case 2: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 1));
      break;
    case 4: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 0));
      break;
    case 5: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 1));
      break;
    case 7: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 0));
      break;
    case 8: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 1));
      break;
    case 11: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 1));
      break;
    case 12: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 0));
      break;
    case 13: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 1));
      break;
    case 14: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(Typeface.MONOSPACE, 0));
      break;
    default: 
      localTypefaceMetrics = new TypefaceMetrics(Typeface.create(localTypeface, 0));
      break;
    }
    // Text size from the font table, 17 when the style is not listed
    int i = 0;
    int size;
    while (true)
    {
      if (i >= this.fontTable.size())
      {
        size = 17;
        break;
      }
      Offset localOffset = (Offset)this.fontTable.elementAt(i);
      // Example: style 7 gets size 18, while style 3 is not in the table and gets 17. The first
      // matching entry wins.
      if (paramInt == localOffset.offsetX)
      {
        size = localOffset.offsetY;
        break;
      }
      i++;
    }
    localTypefaceMetrics.setTextSize(size);
    return localTypefaceMetrics;
  }
  
  @Override
  public final ItemList getItemList()
  {
    return new ScreenStack(this.context);
  }
  
  @Override
  public final Scaler getScaler()
  {
    return this.resourceBundle;
  }
  
  @Override
  public final ThemeProvider getLnfFactory()
  {
    return this.lnfDefinition;
  }
  
  @Override
  public void release() {}
  
  public final KeyHandlingPanel getInnerHelper()
  {
    // A new helper on every call.
    return this.configProvider.createInnerHelper();
  }
  
  public void initFontTable()
  {
    // Each entry pairs a style (offsetX) with its text size (offsetY); calling this again replaces
    // the whole table.
    this.fontTable = new Vector();
    this.fontTable.add(new Offset(this, 1, 14));
    this.fontTable.add(new Offset(this, 4, 16));
    this.fontTable.add(new Offset(this, 7, 18));
    this.fontTable.add(new Offset(this, 2, 14));
    this.fontTable.add(new Offset(this, 5, 16));
    this.fontTable.add(new Offset(this, 8, 18));
    this.fontTable.add(new Offset(this, 11, 22));
    this.fontTable.add(new Offset(this, 12, 16));
    this.fontTable.add(new Offset(this, 13, 18));
    this.fontTable.add(new Offset(this, 14, 14));
  }
}
