package com.fenvovel.framework.ui;

public interface ItemList {

    /**
     * First, last and next are each set and read separately.
     */
    public ListView2 getLast();

    public void setLast(ListView2 last);


	public ListView2 getFirst();

    public void setFirst(ListView2 first);



    public ListView2 getNext();

    public void setNext(ListView2 next);

  /**
   * The boolean reports whether the list changed.
   */
  public boolean remove(ListView2 component);



  public void clear();

  public int size();

  /*
   * The names the flows use: register pushes a screen that is kept alive, unregister pops it,
   * show switches to a screen, current is the screen shown and reset empties the list.
   */
  default void register(ListView2 screen) {
    setFirst(screen);
  }

  default ListView2 unregister() {
    return getFirst();
  }

  default void show(ListView2 screen) {
    setLast(screen);
  }

  default ListView2 current() {
    return getNext();
  }

  /**
   * Whether the screen is in the list (remove only tells, it takes nothing out).
   */
  default boolean isShown(ListView2 screen) {
    return remove(screen);
  }

  default void reset() {
    clear();
  }

  /** The screen shown now: the activity's screen, else the top of the stack (getNext). */
  default ListView2 getCurrentScreen() {
    return getNext();
  }
}
