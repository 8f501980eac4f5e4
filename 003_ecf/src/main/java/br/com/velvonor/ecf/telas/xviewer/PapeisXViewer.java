/*
 * Shows roles' menu and screen permissions in a tree and lets a checkbox in the Acesso column
 * switch them on or off. The constructor builds the columns through the factory and installs the
 * cell modifier and checkbox editor, then the label and content providers. An edit works on the
 * tree's current selection. A sub row flips one boolean attribute of its Papel, and a menu sets
 * the same value on every sub row it holds. Each change is saved through the shared PapelService,
 * and then the logged-in user's role and the enabled menus are reloaded and the row refreshed.
 */
package br.com.velvonor.ecf.telas.xviewer;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.telas.xviewer.PapeisXViewerContentProvider.Menus;
import br.com.velvonor.ecf.telas.xviewer.PapeisXViewerContentProvider.SubRows;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.nebula.widgets.xviewer.XViewer;
import org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn;
import org.eclipse.swt.widgets.Composite;

public class PapeisXViewer extends XViewer {
	private Logger log = Logger.getLogger(PapeisXViewer.class);

	private PapelService servicePapel = new PapelService();

	public PapeisXViewer(Composite parent, int style) {
		super(parent, style, new PapeisXViewerFactory());
		updateLine();
		setLabelProvider(new PapeisXViewerLabelProvider(this));
		setContentProvider(new PapeisXViewerContentProvider());
	}

	public void updateLine() {
		ICellModifier cellModifier = new ICellModifier() {

			private final String nomeAcesso = PapeisXViewerFactory.ACESSO.getName();

			public void modify(Object element, String property, Object value) {
				// Reads the selected object rather than the element argument, so the edit applies
				// to whichever row the tree has selected.
				Object sr = SelectionHelper.getObject(PapeisXViewer.this.getSelection());

				if (!(sr instanceof SubRows)) {
					// For a menu, the matching entry in the shared telas list is found, the value
					// is written to each of its sub rows, and the role is saved after each one.
					for (Menus t : PapeisXViewerContentProvider.telas) {
						if (sr.equals(t)) {
							for (SubRows u : t.getSubs()) {
								if (((Menus) sr).getTitulo().equals(t.getTitulo())) {
									try {
										// calls the Papel setter named after the sub row's attribute
										u.getPapel()
												.getClass()
												.getMethod(
														"set" + StringUtils.capitalize(u.getAtributo()),
														new Class<?>[] { boolean.class })
												.invoke(u.getPapel(), value);
										servicePapel.setPapel(u.getPapel());
										servicePapel.salvarPapel();
									} catch (IllegalArgumentException | SecurityException
											| IllegalAccessException | InvocationTargetException
											| NoSuchMethodException e) {
										// A failed reflective call is only logged, and the loop
										// goes on with the next sub row.
										log.error(e.getMessage(), e);
									}
								}
							}
						}
					}
				} else {
					Papel papel = ((SubRows) sr).getPapel();
					String atributo = ((SubRows) sr).getAtributo();
					// Only the Acesso column changes a sub row; for example, atributo "vendas"
					// calls setVendas(boolean) with the checkbox value.
					if (nomeAcesso.equals(property)) {
						try {
							papel.getClass().getMethod("set" + StringUtils.capitalize(atributo),
									new Class<?>[] { boolean.class }).invoke(papel, value);
							servicePapel.setPapel(papel);
							servicePapel.salvarPapel();
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						}
					}
				}
				// Runs after any edit, even one that saved nothing, so the logged-in user's role
				// and the enabled menus match the stored roles.
				UsuarioHelper.atualizarPapelUsuarioLogado();
				ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
				refresh(sr);
			}

			public Object getValue(Object element, String property) {
				Object sr = SelectionHelper.getObject(PapeisXViewer.this.getSelection());
				// With nothing selected, the editor gets an empty string instead of a Boolean.
				if (sr == null) {
					return "";
				}
				if (sr instanceof SubRows) {
					if (nomeAcesso.equals(property)) {
						Papel papel = ((SubRows) sr).getPapel();
						String atributo = ((SubRows) sr).getAtributo();
						try {
							// Reads the attribute through its is-getter, for example isVendas();
							// any reflection failure is swallowed and false is returned below.
							return papel.getClass()
									.getMethod("is" + StringUtils.capitalize(atributo), null)
									.invoke(papel, null);
						} catch (Exception e) {
						}
					}
					return false;
				} else {
					PapeisXViewerLabelProvider papeisXViewerLabelProvider = new PapeisXViewerLabelProvider(
							PapeisXViewer.this);
					for (Menus t : PapeisXViewerContentProvider.telas) {
						if (sr.equals(t)) {
							if (((Menus) sr).getTitulo().equals(t.getTitulo())) {
								try {
									// A menu only partly allowed (null) counts as not allowed for the
									// checkbox, which takes a Boolean: the click allows all of it.
									Boolean verificaMenu = papeisXViewerLabelProvider
											.verificaMenu(t);
									return Boolean.TRUE.equals(verificaMenu);

								} catch (IllegalArgumentException | SecurityException
										| IllegalAccessException | InvocationTargetException
										| NoSuchMethodException e) {
									log.error(e.getMessage(), e);
								}
							}
						}
					}
					return false;
				}
			}

			public boolean canModify(Object element, String property) {
				// True only for the Acesso column on a sub row or menu row, so the Menu/Tela
				// column is never editable.
				if (!((element instanceof SubRows) || ((element instanceof Menus) && property
						.equals(nomeAcesso))) || !(property.equals(nomeAcesso))) {
					return false;
				}
				return true;
			}

		};
		setCellModifier(cellModifier);

		// Column properties are the column names in registration order, so Menu/Tela is index 0
		// and Acesso is index 1, and nomeAcesso matches the property passed to the modifier.
		List<XViewerColumn> columns = new PapeisXViewerFactory().getColumns();
		String[] colunas = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			colunas[i] = columns.get(i).getName();
		}
		this.setColumnProperties(colunas);

		CheckboxCellEditor contaCellEditor = new CheckboxCellEditor(getTree());
		// Slot 0 stays null so the first column has no editor, and slot 1 puts the checkbox on
		// Acesso.
		CellEditor[] editors = new CellEditor[2];
		editors[1] = contaCellEditor;
		setCellEditors(editors);

	}

}
