/*
 * Toolkit that builds the Android-backed widgets, images, fonts and layout managers for the
 * framework, and is also a scheduled task. The constructor registers it with the scheduler, points
 * ScreenHelper at the context, fills the font table and hooks key handling when the context is an
 * Activity. The size getters all delegate to the Scaler with fixed negative keys, so setScaler
 * must come first. Creators that read the look-and-feel need setLnfFactory first. Byte data is
 * decoded through ScreenHelper, optionally rotated or mirrored.
 */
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
  /**
   * Offset entries pairing a style (offsetX) with a text size (offsetY), filled by initFontTable.
   */
  private Vector fontTable;
  /**
   * Volatile so the double-checked lazy creation in createGraphics publishes a fully built object.
   */
  private volatile Graphics offscreenCanvas;
  private Scaler resourceBundle;
  private ThemeProvider lnfDefinition;
  private UiHelperProvider configProvider;
  protected Model reporter;
  protected TaskScheduler threadManager;
  protected BitOps dataCache;
  private TraceTarget traceLogger;
  /**
   * Returned by getInterval as the task period.
   */
  private long timeoutMillis = 500L;
  /**
   * Stays -1 until the scheduler reports a run through setLastRun.
   */
  private long timestamp = -1L;
  protected Context context;
  
  public UiFactory2(TaskScheduler scheduler, UiHelperProvider helperProvider, TraceLogger logger, TraceTarget traceTarget, ObjectStore store, BitOps bitOps, Context appContext)
  {
    this.threadManager = scheduler;
    this.configProvider = helperProvider;
    scheduler.addTask(this);
    this.traceLogger = traceTarget;
    this.dataCache = bitOps;
    this.context = appContext;
    ScreenHelper.getInstance().setContext(appContext);
    // createFontForStyle searches this table, so it has to exist before any font is created.
    initFontTable();
    KeyEventHandler keyHandler = new KeyEventHandler();
    // Key events are hooked only for an Activity context; other contexts get no handler.
    if ((appContext instanceof Activity)) {
      keyHandler.attach(this, (Activity)appContext);
    }
  }
  
  /**
   * Returns a new bitmap flipped left to right; the input is left unchanged.
   */
  private static Bitmap mirrorBitmap(Bitmap bitmap)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] source = new int[width * height];
    bitmap.getPixels(source, 0, width, 0, 0, width, height);
    int[] mirrored = new int[width * height];
    int row = 0;
    while (row < height)
    {
      int column = 0;
      while (column < width)
      {
        // Each row is written reversed. With width 4, column 0 lands at index 3 and column 3 at
        // index 0.
        mirrored[(row * width + (width - column - 1))] = source[(row * width + column)];
        column += 1;
      }
      row += 1;
    }
    ScreenHelper.getInstance();
    bitmap = ScreenHelper.createBitmap(width, height);
    bitmap.setPixels(mirrored, 0, width, 0, 0, width, height);
    return bitmap;
  }
  
  @Override
  public final int getCount()
  {
    // Scaler value under key -3; setScaler must have been called.
    return this.resourceBundle.scaleY(-3);
  }
  
  @Override
  public final UiComponent createComponent(int id, String label, int type, int position)
  {
    return new ThemeEntry(id, label, type, position);
  }
  
  @Override
  public TextRenderer createFont(int style)
  {
    return createFontForStyle(style);
  }
  
  // Style bits: 1 bold, 2 italic, 4 underline
  @Override
  public final TextRenderer createRendererSized(int style, int size)
  {
    Typeface typeface = Typeface.DEFAULT;
    // Bold and italic together give SERIF BOLD_ITALIC, bold alone DEFAULT BOLD, and italic alone
    // SERIF ITALIC.
    if (((style & 0x1) != 0) && ((style & 0x2) != 0)) {
      typeface = Typeface.create(Typeface.SERIF, 3);
    } else if ((style & 0x1) != 0) {
      typeface = Typeface.create(typeface, 1);
    } else if ((style & 0x2) != 0) {
      typeface = Typeface.create(Typeface.SERIF, 2);
    }
    TypefaceMetrics metrics = new TypefaceMetrics(typeface);
    metrics.setTextSize(size);
    // Underline is independent of the other bits; style 5 gives a bold DEFAULT face with
    // underline.
    if ((style & 0x4) != 0) {
      metrics.paint.setUnderlineText(true);
    }
    return metrics;
  }
  
  @Override
  public Display2 createDisplay(int resourceId, int flags, ResourceStore resources)
  {
    return new BitmapImage2(resourceId, flags, this, resources, this.dataCache);
  }
  
  @Override
  public final Display2 decodeDisplay(byte[] data)
  {
    // Delegates with an empty name.
    return decodeNamedDisplay(data, "");
  }
  
  @Override
  public final Display2 decodeNamedDisplay(byte[] data, String name)
  {
    return new BitmapImage(data, name, this.dataCache, this);
  }
  
  @Override
  public Viewport createViewport(int id, MapView map)
  {
    // The id argument is not passed on; the item always gets -1.
    return new TooltipItem(-1, this.context, this, map);
  }
  
  @Override
  public final InputEvent createEvent(int type, int code, int count, ListView2 handler)
  {
    return new InputEvent(type, code, count, handler);
  }
  
  @Override
  public ImageHolder createImageHolder(int id, Display2 image)
  {
    return new ImageWidget(id, image, this.context, this);
  }
  
  @Override
  public TextComponent createTextComponent(String label, int id)
  {
    TextComponent component = new TextWidget(label, id, this.context, this);
    component.setLookAndFeel(this.lnfDefinition.getLabelLook(this));
    return component;
  }
  
  @Override
  public Tree createTree(int id, boolean selectable, boolean unlimited)
  {
    return new ListWidget(id, selectable, unlimited, this.context, this);
  }
  
  @Override
  public TreeNode createTreeNode(int id, String label, Display2 image, Display2 selectedImage)
  {
    // Only id and label reach the widget; both image arguments are not used.
    BaseWidget widget = new BaseWidget(id, label, this.context, this);
    ((Component)widget).setLookAndFeel(this.lnfDefinition.getLabelLook(this));
    return widget;
  }
  
  @Override
  public Model createModel(int id, boolean unlimited)
  {
    return new UiScreen(id, this.lnfDefinition.getGenericLook(this), this.context, this);
  }
  
  @Override
  public TextField createTextField(String id, String text, int width, int height, String hint, int levelOfDetails)
  {
    // The String id is not passed; levelOfDetails goes first.
    return new com.fenvovel.ui.uilite.TextField(levelOfDetails, text, width, height, hint, this.context, this);
  }
  
  @Override
  public Item createItem(int id, String label, boolean flag, ItemListener listener, Component parent)
  {
    // The flag argument is not forwarded; false is always passed.
    return new MenuNode(id, this.context, this, label, false, listener, parent);
  }
  
  @Override
  public final Object decodeObject(byte[] data, int transform)
  {
    return decodeNamedObject(data, transform, "");
  }
  
  // Orientation: 1, 2, 3 rotate by 90, 180, 270 degrees; 4 mirrors horizontally
  @Override
  public final Object decodeNamedObject(byte[] data, int transform, String name)
  {
    ScreenHelper.getInstance();
    Bitmap bitmap = ScreenHelper.decodeBitmap(data, name);
    // A failed decode returns null, and transform 0 returns the decoded bitmap as it is.
    if (bitmap == null)
    {
      bitmap = null;
    }
    else if (transform != 0)
    {
      Matrix matrix = new Matrix();
      Bitmap transformedBitmap;
      // Values 5, 6 and anything else outside 1–4 leave the bitmap untransformed.
      switch (transform)
      {
      case 1: 
        // Rotating by 90 or 270 swaps the dimensions, so 100×40 becomes 40×100; filtering is on.
        matrix.postRotate(90.0F);
        transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        break;
      case 2: 
        matrix.postRotate(180.0F);
        transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        break;
      case 3: 
        matrix.postRotate(270.0F);
        transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        break;
      case 4: 
        transformedBitmap = mirrorBitmap(bitmap);
        break;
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
        bitmap = transformedBitmap;
      }
    }
    return bitmap;
  }
  
  @Override
  public void setCallback(Callback callback) {}
  
  @Override
  public final void setScaler(Scaler scaler)
  {
    this.resourceBundle = scaler;
  }
  
  @Override
  public final void setLnfFactory(ThemeProvider provider)
  {
    this.lnfDefinition = provider;
  }
  
  @Override
  public final void setModel(Model model)
  {
    this.reporter = model;
  }
  
  @Override
  public final int getCapacity()
  {
    // Scaler value under key -4.
    return this.resourceBundle.scaleY(-4);
  }
  
  @Override
  public final Display2 createImage(int width, int height)
  {
    return new BitmapImage(width, height, this.dataCache, this);
  }
  
  @Override
  public final void setLastRun(long time)
  {
    this.timestamp = time;
  }
  
  @Override
  public final boolean isTransparent(int color)
  {
    // Only the alpha byte counts: 0x00FFFFFF is transparent and 0x80000000 is not.
    return (0xFF000000 & color) == 0;
  }
  
  @Override
  public final int getWidth()
  {
    return this.resourceBundle.scaleY(-5);
  }
  
  @Override
  public final Graphics createGraphics(int width, int height)
  {
    // Created once. The first call's width and height fix the size, and later calls return that
    // same object whatever they pass, e.g. (640,480) after (320,240).
    if (this.offscreenCanvas == null)
    {
      synchronized (this)
      {
        if (this.offscreenCanvas == null)
        {
          Graphics graphics = new CanvasGraphics(this.dataCache, this, width, height);
          graphics.setFont(getDefaultFont());
          this.offscreenCanvas = graphics;
        }
      }
    }
    return this.offscreenCanvas;
  }
  
  @Override
  public Container createContainer(int id)
  {
    return new ContentPanel(id, this.context, this);
  }
  
  @Override
  public final void onDue(long time)
  {
    // Without a model set, the tick does nothing.
    if (this.reporter != null)
    {
      // Type 52 is the code TextWidget.handleEvent treats as a scroll tick.
      InputEvent event = createEvent(52, 0, 0, null);
      event.setType(52);
      event.setCode(0);
      event.setCount(0);
      event.setHandler(null);
      event.setExtra(null);
      event.setPayload((Object)null);
      this.reporter.removeEvent(event);
    }
  }
  
  @Override
  public final int getHeight()
  {
    return this.resourceBundle.scaleY(-6);
  }
  
  @Override
  public Menu2 createMenu(int id)
  {
    // The id is not used; every menu is built with 0 and null.
    return new TabContainer(0, null, this.context, this);
  }
  
  @Override
  public final int getDepth()
  {
    // Scaler value under key -8.
    return this.resourceBundle.scaleY(-8);
  }
  
  /**
   * Types 2 and 8 give the same plain page, 9 and 11 the same panel, and 3, 5, 10 and any unlisted
   * type return null.
   */
  @Override
  public LayoutManager createLayoutManager(int type)
  {
    ComponentLayout layout;
    switch (type)
    {
    case 0: 
      layout = new AbsoluteContainer(this.context, this);
      break;
    case 1: 
      layout = new HorizontalScrollPanel(this.context, this);
      break;
    case 2: 
      layout = new ContainerPage(this.context, this);
      break;
    case 4: 
      layout = new LinearContainer(this.context, this);
      break;
    case 6: 
      ContainerPage page = new ContainerPage(this.context, this);
      layout = page;
      page.content.setGravity(1);
      break;
    case 7: 
      FormContainer form = new FormContainer(this.context, this);
      layout = form;
      form.setLayoutMode(FormContainer.ABSOLUTE_MODE);
      break;
    case 8: 
      layout = new ContainerPage(this.context, this);
      break;
    case 9: 
    case 11: 
      HorizontalScrollPanel panel = new HorizontalScrollPanel(this.context, this);
      layout = panel;
      panel.content.setGravity(16);
      break;
    default: 
      layout = null;
      break;
    }
    return layout;
  }
  
  @Override
  public final int getFlags()
  {
    // Scaler value under key -10.
    return this.resourceBundle.scaleY(-10);
  }
  
  @Override
  public Container createPanel(int id)
  {
    return new ContentPanel(id, this.context, this);
  }
  
  @Override
  public TextRenderer getDefaultFont()
  {
    // Each call returns a new metrics object on the default typeface.
    return new TypefaceMetrics(Typeface.DEFAULT);
  }
  
  @Override
  public Focusable createFocusable(int id)
  {
    // The id is not used; the dialog is built with 0.
    return new UiDialog(0, this.context, this);
  }
  
  @Override
  public final long getLastRun()
  {
    return this.timestamp;
  }
  
  @Override
  public Slider createSlider(int id)
  {
    Slider slider = new ProgressView(0, this.context, this);
    slider.setLookAndFeel(this.lnfDefinition.getScrollLook(this));
    return slider;
  }
  
  @Override
  public final long getInterval()
  {
    return this.timeoutMillis;
  }
  
  @Override
  public ComponentGroup createGroup(int id)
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
  
  public TextRenderer createFontForStyle(int style)
  {
    Typeface typeface = Typeface.DEFAULT;
    new TypefaceMetrics(typeface);
    TypefaceMetrics metrics;
    // Styles 2, 5, 8, 11 and 13 are bold, 14 is monospace, and the rest are normal.
    switch (style)
    {
    case 1: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 0));
      break;
    case 2: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 1));
      break;
    case 4: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 0));
      break;
    case 5: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 1));
      break;
    case 7: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 0));
      break;
    case 8: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 1));
      break;
    case 11: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 1));
      break;
    case 12: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 0));
      break;
    case 13: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 1));
      break;
    case 14: 
      metrics = new TypefaceMetrics(Typeface.create(Typeface.MONOSPACE, 0));
      break;
    default: 
      metrics = new TypefaceMetrics(Typeface.create(typeface, 0));
      break;
    }
    // Text size from the font table, 17 when the style is not listed
    int i = 0;
    int size;
    while (true)
    {
      // Linear search where the first match wins: style 11 gives 22, style 2 gives 14, and style 3
      // is unlisted and gets 17.
      if (i >= this.fontTable.size())
      {
        size = 17;
        break;
      }
      Offset offset = (Offset)this.fontTable.elementAt(i);
      if (style == offset.offsetX)
      {
        size = offset.offsetY;
        break;
      }
      i++;
    }
    metrics.setTextSize(size);
    return metrics;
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
    // Each call makes a new panel.
    return this.configProvider.createInnerHelper();
  }
  
  /**
   * Non-final, so a subclass override replaces every size createFontForStyle uses.
   */
  public void initFontTable()
  {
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
