/*
 * Defines the two columns of the role permission tree under one namespace and turns off the
 * viewer's filter, search and loaded-status UI.
 */
package br.com.velvonor.ecf.telas.xviewer;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import org.eclipse.nebula.widgets.xviewer.XViewerFactory;
import org.eclipse.nebula.widgets.xviewer.core.model.SortDataType;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerAlign;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;

public class PapeisXViewerFactory extends XViewerFactory {

	private static final String NAMESPACE = "xviwer.pepel";

	public PapeisXViewerFactory() {
		super(NAMESPACE);

		// Registration order sets the column indexes: PERMISSAO is 0 and ACESSO is 1, which the
		// viewer's cell editors and the label provider's column index checks rely on.
		registerColumns(PERMISSAO);
		registerColumns(ACESSO);
	}

	public static final XViewerColumn PERMISSAO = new XViewerColumn(NAMESPACE + ".permissao",
			"Menu/Tela", 500, XViewerAlign.Left, true, SortDataType.Boolean, true, null);
	public static final XViewerColumn ACESSO = new XViewerColumn(NAMESPACE + ".acesso", "Acesso",
			100, XViewerAlign.Left, true, SortDataType.String, true, null);

	@Override
	public boolean isAdmin() {
		// The viewer's admin features follow whether the logged-in user is an administrator.
		return UsuarioHelper.isAdministrador();
	}

	@Override
	public boolean isLoadedStatusLabelAvailable() {
		return false;
	}

	@Override
	public boolean isFilterUiAvailable() {
		return false;
	}

	@Override
	public boolean isSearchUiAvailable() {
		return false;
	}
}
