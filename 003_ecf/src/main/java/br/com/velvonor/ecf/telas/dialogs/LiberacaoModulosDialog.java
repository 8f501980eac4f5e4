/*
 * Lets the user release system modules for the client and remove released ones. The combo lists
 * the ModuloEnum entries not yet released, and the table lists the stored Modulo records. Adding
 * saves a new record holding the chosen entry's hash; the context menu deletes the selected
 * record. The first build and each change go through atualizaModulosLiberados. It reloads both
 * lists and then refreshes the module helper, the status line and the window menus, so the rest of
 * the application sees the new set.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.ModuloService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.modulo.Modulo;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloEnum;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class LiberacaoModulosDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ComboViewer cvModulos;
	private Combo cbModulos;
	private Button btnAdicionar;
	private TableViewer tvModulos;
	/**
	 * Combo input: every ModuloEnum minus those already released, rebuilt by
	 * atualizaModulosLiberados.
	 */
	private List<ModuloEnum> listModulos = Lists.newArrayList();
	/**
	 * Table input: all stored Modulo records, including any whose hash matches no ModuloEnum.
	 */
	private List<Modulo> modulosLiberados = Lists.newArrayList();	
	/**
	 * Reused for save and remove by setting its current Modulo first; the reload uses a fresh
	 * ModuloService instead.
	 */
	private ModuloService serviceModulo = new ModuloService();
	private MenuItem mntmRemoverModulo;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The area itself gets the three-column grid: label, combo and add button share the first
		// row, and the section below spans all three columns.
		area.setLayout(new GridLayout(3, false));
		
		Label lblModulos = new Label(area, SWT.NONE);
		lblModulos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModulos.setText("Módulos");
		
		cvModulos = new ComboViewer(area, SWT.READ_ONLY);
		cbModulos = cvModulos.getCombo();
		cvModulos.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return ((ModuloEnum) element).getDescricao();
			}
			
		});
		cvModulos.setContentProvider(ArrayContentProvider.getInstance());
		GridData gd_cbModulos = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cbModulos.widthHint = 237;
		cbModulos.setLayoutData(gd_cbModulos);
		
		btnAdicionar = new Button(area, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo has no default selection and starts empty, so clicking before
				// choosing a module does nothing.
				ModuloEnum selecionado = (ModuloEnum) SelectionHelper.getObject(cvModulos.getSelection());
				if (selecionado == null)
					return;
				
				if (MessageHelper.openConfirm("Deseja liberar o módulo de " + selecionado.getDescricao() + " para o cliente?")) {
					// Only the hash is stored; the table later recovers the enum entry by looking
					// that hash up with ModuloEnum.getEnumByHash.
					Modulo modulo = new Modulo();
					modulo.setModulo(selecionado.getHash());
					serviceModulo.setModulo(modulo);
					serviceModulo.salvar();
					NotifierHelper.notifySuccess("Módulo liberado com sucesso", "Módulo " + selecionado.getDescricao() + " liberado com sucesso");
					// Reloading drops the just-released entry from the combo and adds its record
					// to the table.
					atualizaModulosLiberados();
				}
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		Section sctnModulosLiberados = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnModulosLiberados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.paintBordersFor(sctnModulosLiberados);
		sctnModulosLiberados.setText("Módulos Liberados");
		
		Composite compositeModulos = formToolkit.createComposite(sctnModulosLiberados, SWT.NONE);
		formToolkit.paintBordersFor(compositeModulos);
		sctnModulosLiberados.setClient(compositeModulos);
		compositeModulos.setLayout(new GridLayout(1, false));
		
		tvModulos = new TableViewer(compositeModulos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tbModulos = tvModulos.getTable();
		tvModulos.setContentProvider(ArrayContentProvider.getInstance());
		tbModulos.setLinesVisible(true);
		tbModulos.setHeaderVisible(true);
		tbModulos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tbModulos);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvModulos, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				// A known hash shows the enum's code; a record whose hash matches no entry falls
				// back to its database id, which getForeground paints red.
				ModuloEnum modelo = ModuloEnum.getEnumByHash(((Modulo) element).getModulo().trim());
				if (modelo != null)
					return modelo.getCodigo().toString();
				else
					return ((Modulo) element).getId().toString();
			}
			
			@Override
			public Color getForeground(Object element) {
				// Red marks a record whose trimmed hash matches no ModuloEnum, the same test the
				// text uses.
				ModuloEnum modelo = ModuloEnum.getEnumByHash(((Modulo) element).getModulo().trim());
				if (modelo == null)
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(100);
		tblclmnId.setText("Id");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvModulos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				// An unknown hash reads "Hash incorreto", so such records stay visible and can
				// still be removed through the menu.
				ModuloEnum modelo = ModuloEnum.getEnumByHash(((Modulo) element).getModulo().trim());
				if (modelo != null)
					return modelo.getDescricao();
				else
					return "Hash incorreto";
			}
			
			@Override
			public Color getForeground(Object element) {
				ModuloEnum modelo = ModuloEnum.getEnumByHash(((Modulo) element).getModulo().trim());
				if (modelo == null)
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(272);
		tblclmnDescricao.setText("Descrição");
		
		Menu menu = new Menu(tbModulos);
		tbModulos.setMenu(menu);
		
		mntmRemoverModulo = new MenuItem(menu, SWT.NONE);
		mntmRemoverModulo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table lacks SWT.MULTI, so at most one record is selected and only the first
				// element is used; an empty selection does nothing.
				IStructuredSelection selecao = (IStructuredSelection) tvModulos.getSelection();
				
				if (selecao.isEmpty()) {
					return;
				} else {
					Modulo selecionado = (Modulo) selecao.getFirstElement();
					if (MessageHelper.openConfirm("Deseja remover o módulo do cliente?")) {
						// The record is set on the service before isDirty and remover are called
						// on it.
						serviceModulo.setModulo(selecionado);
						serviceModulo.isDirty();
						serviceModulo.remover();
						NotifierHelper.notifySuccess("Módulo removido com sucesso", "Módulo removido com sucesso");
						atualizaModulosLiberados();
					}
				}
			}
		});
		mntmRemoverModulo.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverModulo.setText("Remover módulo");
		

		// Fills both viewers once the combo and table exist, since the reload sets their inputs.
		atualizaModulosLiberados();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 450);
	}
	
	@Override
	public String getTitleDialog() {
		return "Liberação de Módulos";
	}

	@Override
	public String getMessageDialog() {
		return "Libere ou bloqueie módulos do sistema";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Rebuilds both inputs from scratch. It starts from ModuloEnum.getList(), loads every record
	 * and drops each enum whose hash is found among them. For example, with three enum entries and
	 * one record holding the second entry's hash, the combo shows two entries and the table shows
	 * one row. A record with an unknown hash removes nothing and stays in the table. After setting
	 * both inputs, it refreshes module state, the status line and the window menus.
	 */
	private void atualizaModulosLiberados() {
		listModulos = ModuloEnum.getList();
		modulosLiberados = new ModuloService().findAll();
		
		if (!modulosLiberados.isEmpty()) {
			for (Modulo modulo : modulosLiberados) {
				ModuloEnum me = ModuloEnum.getEnumByHash(modulo.getModulo().trim());
				// The contains check means a second record with the same hash finds the entry
				// already gone and removes nothing more.
				if (me != null && listModulos.contains(me))
						listModulos.remove(me);
			}
		}
		
		cvModulos.setInput(listModulos);
		tvModulos.setInput(modulosLiberados);
		ModuloHelper.atualizarModulos();
		StatusLineHelper.update();
		ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
	}
}
