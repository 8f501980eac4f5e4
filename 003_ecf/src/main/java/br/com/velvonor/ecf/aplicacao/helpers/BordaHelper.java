/*
 * Gives SWT controls a coloured frame and a clipped shape by setting their regions from the two
 * AdicionarBordaHelper instances supplied at construction. bordaComposite builds the frame region
 * for the outer control from its area, a GC, a width of 2 and a colour. bordaTxt builds the clip
 * region for the inner element. activeBorda attaches the paint and resize listeners that set these
 * regions. activeBordaEvents changes the frame colour when the pointer enters or leaves the
 * element and when it gains or loses focus. getControlArea decides which rectangle every region is
 * built from.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class BordaHelper {

	private AdicionarBordaHelper bordaComposite;
	private AdicionarBordaHelper bordaTxt;

	public BordaHelper(AdicionarBordaHelper bordaComposite, AdicionarBordaHelper bordaTxt) {
		this.bordaComposite = bordaComposite;
		this.bordaTxt = bordaTxt;
	}

	/**
	 * Each flag adds one listener, so calling this twice on the same controls registers duplicate
	 * listeners that both run.
	 */
	public void activeBorda(final Control control, final Control element, boolean activeBorder, boolean activeBorderColor, final Color borderColor) {
		if (activeBorderColor) {
			control.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					Rectangle rect = getControlArea(control);
					// A null borderColor falls back to gray, the same colour that MouseExit and
					// FocusOut restore.
					Region region = bordaComposite.getBorderColor(rect, e.gc, 2, borderColor != null ? borderColor : SWTResourceManager.getColor(SWT.COLOR_GRAY));
					control.setRegion(region);
				}
			});
		}
		if (activeBorder) {
			element.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					Rectangle rect = null;
					// Text uses its client area, which starts at 0,0 in its own coordinates, while
					// any other control uses getBounds, which is given in its parent's
					// coordinates.
					if (element instanceof Text) {
						rect = ((Text) element).getClientArea();
					} else {
						rect = element.getBounds();
					}
					Region region = bordaTxt.getBorder(rect);
					element.setRegion(region);
				}
			});
		}
	}

	public void activeBordaEvents(final Control control, final Control element) {
		element.addListener(SWT.MouseEnter, event -> {
			// Hover changes are skipped while the element has focus, so the focus colour set by
			// FocusIn is not overwritten by entering or leaving with the mouse.
			if(!element.isFocusControl()) {
				// These events happen outside a paint event, so a GC is created on the control for
				// this one update and disposed right after.
				GC gc = new GC(control);
				Rectangle rect = getControlArea(control);
				Region region = bordaComposite.getBorderColor(rect, gc, 2, SWTResourceManager.getColor(SWT.COLOR_WIDGET_BORDER));
				control.setRegion(region);
				gc.dispose();
			}
		});

		element.addListener(SWT.MouseExit, event -> {
			if(!element.isFocusControl()) {
				GC gc = new GC(control);
				Rectangle rect = getControlArea(control);
				Region region = bordaComposite.getBorderColor(rect, gc, 2, SWTResourceManager.getColor(SWT.COLOR_GRAY));
				control.setRegion(region);
				gc.dispose();
			}
		});

		element.addListener(SWT.FocusIn, event -> {
			GC gc = new GC(control);
			Rectangle rect = getControlArea(control);
			Region region = bordaComposite.getBorderColor(rect, gc, 2, SWTResourceManager.getColor(SWT.COLOR_LIST_SELECTION));
			control.setRegion(region);
			gc.dispose();
		});
		element.addListener(SWT.FocusOut, event -> {
			GC gc = new GC(control);
			Rectangle rect = getControlArea(control);
			Region region = bordaComposite.getBorderColor(rect, gc, 2, SWTResourceManager.getColor(SWT.COLOR_GRAY));
			control.setRegion(region);
			gc.dispose();
		});
		element.addTraverseListener(new TraverseListener(){
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter and Tab or Shift+Tab have doit forced to true, so these keys carry out the
				// traversal instead of being consumed by the element.
				if(e.character == SWT.CR || e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS){
					e.doit = true;
				}
			}
		});
	}

	/**
	 * Composites report their client area, which excludes trim, and other controls report their
	 * bounds.
	 */
	public Rectangle getControlArea(Control control) {
		if (control instanceof Composite) {
			return ((Composite) control).getClientArea();
		}
		return control.getBounds();
	}
}
