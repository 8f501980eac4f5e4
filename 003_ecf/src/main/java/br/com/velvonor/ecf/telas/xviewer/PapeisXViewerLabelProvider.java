/*
 * Supplies the text and icons for the role permission tree, whose rows are plain strings, roles,
 * menus and their sub rows. A sub row's state comes from calling, through reflection, the role's
 * is-getter named by its attribute. A menu's state is combined from all its sub rows by
 * verificaMenu into allowed, not allowed or partly allowed. The fields sr, papel and invoke carry
 * state across calls: getColumnImage draws a sub row's checkbox from the sub row and role last
 * stored by getColumnText.
 */
package br.com.velvonor.ecf.telas.xviewer;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.telas.xviewer.PapeisXViewerContentProvider.Menus;
import br.com.velvonor.ecf.telas.xviewer.PapeisXViewerContentProvider.SubRows;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.nebula.widgets.xviewer.XViewerLabelProvider;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class PapeisXViewerLabelProvider extends XViewerLabelProvider {

	/**
	 * These hold the last sub row and role seen by getColumnText and the last Boolean read;
	 * getColumnImage reuses them, so a sub row's image follows the row whose text was computed
	 * most recently.
	 */
	SubRows sr = null;
	Boolean invoke = null;
	Papel papel = null;

	public PapeisXViewerLabelProvider(XViewer xViewer) {
		super(xViewer);
	}

	@Override
	public String getColumnText(Object element, XViewerColumn xCol, int columnIndex)
			throws Exception {

		if (element instanceof String) {
			return (String) element;
		} else if (element instanceof Papel) {
			Papel papel = (Papel) element;
			if (xCol.equals(PapeisXViewerFactory.PERMISSAO)) {
				return papel.getDescricao();
			}
		} else if (element instanceof Menus) {
			Menus t = (Menus) element;
			if (xCol.equals(PapeisXViewerFactory.PERMISSAO)) {
				return t.getTitulo();
			} else {
				Boolean in = verificaMenu(t);
				// A null result from verificaMenu reads as partly allowed, which gives three text
				// states.
				return (in == null ? "Parcialmente permitido" : (in ? "Permitido" : "Não permitido"));
			}
		} else if (element instanceof SubRows) {
			sr = (SubRows) element;
			if (xCol.equals(PapeisXViewerFactory.PERMISSAO)) {
				return sr.getTitulo();
			} else {
				papel = sr.getPapel();
				// For example, atributo "vendas" calls isVendas(); the result is unboxed below, so
				// it must be a non-null Boolean.
				invoke = (Boolean) papel.getClass()
						.getMethod("is" + StringUtils.capitalize(sr.getAtributo()), null)
						.invoke(papel, null);

				return (invoke ? "Sim" : "Não");
			}
		}
		return "";
	}

	/**
	 * Returns true when every sub row of the menu is allowed, false when none is,
	 * and null when only some are (or the menu has no sub rows).
	 */
	public Boolean verificaMenu(Menus nemu) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		List<Papel> lisAtiv = Lists.newArrayList();
		List<Papel> lisDesat = Lists.newArrayList();
		// Only whether each list is empty matters, since the elements added are never read.
		for (SubRows e : nemu.getSubs()) {
			// Overwrites the shared invoke field as it goes.
			invoke = (Boolean) e
					.getPapel()
					.getClass()
					.getMethod("is" + StringUtils.capitalize(e.getAtributo()), null)
					.invoke(e.getPapel(), null);
			if (invoke.equals(true)) {
				lisAtiv.add(papel);
			}
			if (invoke.equals(false)) {
				lisDesat.add(papel);
			}
		}

		if (!lisAtiv.isEmpty() && lisDesat.isEmpty()) {
			return true;
		}
		if (lisAtiv.isEmpty() && !lisDesat.isEmpty()) {
			return false;
		}
		if (!lisAtiv.isEmpty() && !lisDesat.isEmpty()) {
			return null;
		}

		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, XViewerColumn xCol, int columnIndex)
			throws Exception {

		// Column 0 shows an icon chosen by row type: menu, screen or role.
		if (columnIndex == 0 && element instanceof Menus) {
			return ResourceManager.getPluginImage("menu-janela/menu16.png");
		}

		if (columnIndex == 0 && element instanceof SubRows) {
			return ResourceManager.getPluginImage("menu-janela/janela16.png");
		}

		if (columnIndex == 0 && element instanceof Papel) {
			return ResourceManager.getPluginImage("papel/papel16.png");
		}

		// Reads the fields stored by getColumnText rather than the element; the display name check
		// keeps this away from the Menu/Tela column.
		if (element instanceof SubRows && sr != null && papel != null
				&& !xCol.getDisplayName().contains("Menu") && columnIndex == 1) {
			invoke = (Boolean) papel.getClass()
					.getMethod("is" + StringUtils.capitalize(sr.getAtributo()), null)
					.invoke(papel, null);
			return (invoke ? ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png")
					: ResourceManager.getPluginImage("funcoes/checkBoxFalse16.png"));
		}

		if (element instanceof Menus && columnIndex == 1) {

			// A null result, meaning partly allowed or no sub rows, gets the third checkbox icon.
			invoke = verificaMenu((Menus) element);
			if (invoke == null) {
				return ResourceManager.getPluginImage("funcoes/checkBoxNone16.png");
			} else {
				return (invoke ? ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png")
						: ResourceManager.getPluginImage("funcoes/checkBoxFalse16.png"));
			}
		}
		return null;
	}

}
