/*
 * Adds no members to BaseView and only narrows the view type.
 */
package sdk.deepsea.base;

public interface BaseActivityView extends BaseView {
}
