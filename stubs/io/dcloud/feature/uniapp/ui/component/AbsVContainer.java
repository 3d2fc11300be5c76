/*
 * Stand-in for the uni-app runtime (DCloud SDK): the container a component is placed in.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
