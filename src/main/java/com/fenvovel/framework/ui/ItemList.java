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


}
