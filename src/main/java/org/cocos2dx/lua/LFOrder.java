/*
 * Mutable holder pairing an order string with an extension string; the constructor sets both,
 * possibly to null, replacing the empty-string initializers, and setters can change either later.
 */
package org.cocos2dx.lua;

public class LFOrder {
  private String order = "";
  private String extension = "";
  public LFOrder(String order,String extension){
    this.order = order;
    this.extension = extension;
  }

  public String getExtension() {
    return extension;
  }

  public String getOrder() {
    return order;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setOrder(String order) {
    this.order = order;
  }
}
