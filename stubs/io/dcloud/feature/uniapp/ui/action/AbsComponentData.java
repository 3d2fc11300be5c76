/*
 * Stand-in for the uni-app runtime (DCloud SDK): the page data a component is created from.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
