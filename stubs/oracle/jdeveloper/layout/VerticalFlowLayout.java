/*
 * Stand-in for the vertical flow layout class of Oracle JDeveloper's runtime, which no registry
 * serves. SwingX's VerticalLayout does the real work: it stacks the children top to bottom.
 */
package oracle.jdeveloper.layout;

import org.jdesktop.swingx.VerticalLayout;

public class VerticalFlowLayout extends VerticalLayout {
}
