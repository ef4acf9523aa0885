/*
 * Empty abstract base that LocalServiceHandler extends.
 */
package com.fenvovel.browser.localservice;

public abstract class ServiceBase {
}
