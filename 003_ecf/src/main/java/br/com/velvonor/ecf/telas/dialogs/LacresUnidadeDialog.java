/*
 * Shows a dialog that edits one UnidadeCarga: its type in a read-only combo, its identification
 * text, and its list of seals (LacresUnidadeCarga). Seals are edited in a working list copied from
 * the unit. The seal being typed is a single "current" LacresUnidadeCarga held by the service and
 * bound to the seal field; adding validates it, attaches it to the unit and appends it to the
 * list. After each change, updateDataBind rebuilds the bindings so the field follows whichever
 * object is now current. OK writes the list back into the unit and validates it; Cancel and
 * closing the window revert pending entity changes and refresh the unit.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.LacresUnidadeCargaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoUnidadeCargaEnum;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class LacresUnidadeDialog extends VelvonorDialog {
	/**
	 * Holds the value bindings for the type combo, the identification text and the seal field;
	 * updateDataBind disposes and replaces it whenever the current seal object changes.
	 */
	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtLacre;
	private Table tableLacres;
	private static Logger log = Logger.getLogger(LacresUnidadeDialog.class);
	/**
	 * Identification field, bound to the unit's identificacaoCarga.
	 */
	private Text text;
	private ComboViewer cvTipoUnidade;
	private TableViewer tvLacres;
	/**
	 * The bindings write type and identification straight into this object while the dialog is
	 * open, which is why Cancel and close must revert and refresh it.
	 */
	private UnidadeCarga unidadeCargaModel;
	/**
	 * Used only as a holder for the seal currently shown in txtLacre; that object is replaced
	 * after every add, Enter or removal, and by the Editar menu item.
	 */
	private LacresUnidadeCargaService serviceLacresUnidadeCarga;
	/**
	 * Working copy of the seals and the table's input; the unit receives it only when OK passes
	 * validation.
	 */
	private List<LacresUnidadeCarga> lacresUnidadeList;
	private Combo combo;
	private Button btnAdicionarlacre;
	private Button btnRemoverLacre;

	/**
	 * Create the dialog
	 * 
	 * @param unidadeCarga
	 */
	public LacresUnidadeDialog(UnidadeCarga unidadeCarga) {
		super();
		// The unit's existing seals are copied into a separate list, so adding or removing seals
		// here leaves the unit's own collection as it was until OK. The unit and its
		// getLacreUnidadeCarga() must be non-null, because addAll throws NullPointerException on a
		// null collection.
		this.serviceLacresUnidadeCarga = new LacresUnidadeCargaService();
		this.lacresUnidadeList = Lists.newArrayList();
		this.unidadeCargaModel = unidadeCarga;
		this.lacresUnidadeList.addAll(unidadeCarga.getLacreUnidadeCarga());

		// Starts with an empty seal so initDataBinding has an object to bind txtLacre to.
		this.serviceLacresUnidadeCarga.setLacresUnidadeCarga(new LacresUnidadeCarga());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		Composite composite1 = new Composite(composite, SWT.NONE);
		formToolkit.adapt(composite1);
		formToolkit.paintBordersFor(composite1);
		composite1.setLayout(new GridLayout(3, false));

		Label lblTipoUnidadeCarga = new Label(composite1, SWT.NONE);
		lblTipoUnidadeCarga.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoUnidadeCarga, true, true);
		lblTipoUnidadeCarga.setText("Tipo Unidade Carga");

		cvTipoUnidade = new ComboViewer(composite1, SWT.READ_ONLY);
		combo = cvTipoUnidade.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(combo);
		cvTipoUnidade.setContentProvider(ArrayContentProvider.getInstance());
		// Every TipoUnidadeCargaEnum constant is offered, labelled by getCodigoDescricao().
		cvTipoUnidade.setInput(TipoUnidadeCargaEnum.values());
		cvTipoUnidade.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoUnidadeCargaEnum) element).getCodigoDescricao();
			}
		});

		Label lblIdentificaoCarga = new Label(composite1, SWT.NONE);
		lblIdentificaoCarga.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIdentificaoCarga, true, true);
		lblIdentificaoCarga.setText("Identifica\u00E7\u00E3o da Carga");

		text = new Text(composite1, SWT.BORDER);
		text.addKeyListener(new KeyAdapter() {
			// only letters, digits and editing/navigation keys are accepted
			public void keyPressed(KeyEvent e) {
				// Setting doit to false drops the key, so any other character never reaches the
				// field.
				if (!(Character.isLetterOrDigit(e.character) || e.keyCode == SWT.BS || e.keyCode == SWT.DEL || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT)) {
					e.doit = false;
				}
			}
		});
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(text, true, true);

		Group grpLacresCarga = new Group(composite1, SWT.NONE);
		grpLacresCarga.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpLacresCarga.setLayout(new GridLayout(3, false));
		GridData gdGrpLacresCarga = new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1);
		// Fixes the seal group's height at 170 pixels while it still fills the width.
		gdGrpLacresCarga.heightHint = 170;
		grpLacresCarga.setLayoutData(gdGrpLacresCarga);
		grpLacresCarga.setText("Lacres Carga");
		formToolkit.adapt(grpLacresCarga);
		formToolkit.paintBordersFor(grpLacresCarga);

		txtLacre = new Text(grpLacresCarga, SWT.BORDER);
		txtLacre.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter works the same as the add button. contains relies on
				// LacresUnidadeCarga.equals: a seal opened with Editar is already in the list, so
				// it is not added twice, and its edits are already in place through the binding.
				if (e.character == SWT.CR) {
					if (!lacresUnidadeList.contains(serviceLacresUnidadeCarga.getLacresUnidadeCarga())) {
						try {
							validar(serviceLacresUnidadeCarga.getLacresUnidadeCarga());
							serviceLacresUnidadeCarga.getLacresUnidadeCarga().setUnidadeCarga(unidadeCargaModel);
							lacresUnidadeList.add(serviceLacresUnidadeCarga.getLacresUnidadeCarga());
							updateDataBind();
						} catch (ValidationException ex) {
							new ErroDialog(ex.getMessage()).open();
						}
					}
					// Runs even after a validation error, so the number just typed is dropped once
					// the error dialog closes and the field is bound to a fresh empty seal.
					serviceLacresUnidadeCarga.setLacresUnidadeCarga(new LacresUnidadeCarga());
					updateDataBind();
				}
			}
		});
		txtLacre.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtLacre, true, true);

		btnAdicionarlacre = new Button(grpLacresCarga, SWT.NONE);
		btnAdicionarlacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Add flow: the current seal is validated, linked to this unit and appended, then
				// replaced with a new empty one. For example, typing a number and clicking adds
				// one row. Clicking again adds a second, separate seal only if validar accepts the
				// new empty object.
				if (!lacresUnidadeList.contains(serviceLacresUnidadeCarga.getLacresUnidadeCarga())) {
					try {
						validar(serviceLacresUnidadeCarga.getLacresUnidadeCarga());
						serviceLacresUnidadeCarga.getLacresUnidadeCarga().setUnidadeCarga(unidadeCargaModel);
						lacresUnidadeList.add(serviceLacresUnidadeCarga.getLacresUnidadeCarga());
						updateDataBind();
					} catch (ValidationException ex) {
						new ErroDialog(ex.getMessage()).open();
					}
				}
				// The reset comes after the add, so the object just added is no longer bound to
				// txtLacre and later typing cannot change it.
				serviceLacresUnidadeCarga.setLacresUnidadeCarga(new LacresUnidadeCarga());
				updateDataBind();
			}
		});
		btnAdicionarlacre.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarlacre, true, true);

		btnRemoverLacre = new Button(grpLacresCarga, SWT.NONE);
		btnRemoverLacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every selected row is removed; removeAll also drops any other element that
				// equals a selected one.
				List<LacresUnidadeCarga> lacresCarga = SelectionHelper.getObjects(tvLacres.getSelection());
				lacresUnidadeList.removeAll(lacresCarga);
				// The current seal is replaced in case the removed seal was the one open for
				// editing, so the field stops writing into a seal that is no longer in the list.
				serviceLacresUnidadeCarga.setLacresUnidadeCarga(new LacresUnidadeCarga());
				updateDataBind();
			}
		});
		btnRemoverLacre.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverLacre, true, true);

		tvLacres = new TableViewer(grpLacresCarga, SWT.FULL_SELECTION | SWT.BORDER);
		tvLacres.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer shows the same list instance that the listeners change, so updateDataBind
		// only needs to call refresh for the table to match.
		tvLacres.setInput(lacresUnidadeList);
		tableLacres = tvLacres.getTable();
		// Spans the three grid columns below the seal field and its two buttons.
		tableLacres.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 3, 1));
		tableLacres.setLinesVisible(true);
		tableLacres.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableLacres);

		TableViewerColumn tvcNumeroLacre = new TableViewerColumn(tvLacres, SWT.NONE);
		tvcNumeroLacre.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LacresUnidadeCarga veiculo = (LacresUnidadeCarga) element;
				return veiculo.getNumeroLacre();
			}
		});

		TableColumn tblclmnNLacre = tvcNumeroLacre.getColumn();
		tblclmnNLacre.setWidth(250);
		tblclmnNLacre.setText("N° Lacre");

		Menu menu = new Menu(tableLacres);
		tableLacres.setMenu(menu);

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Editar makes the selected seal the current one. After rebinding, typing in
				// txtLacre changes that object in place in the list. When no object comes back
				// from the selection, nothing changes.
				LacresUnidadeCarga lacre = (LacresUnidadeCarga) SelectionHelper.getObject(tvLacres.getSelection());
				if (lacre != null) {
					serviceLacresUnidadeCarga.setLacresUnidadeCarga(lacre);
					updateDataBind();
				}
			}
		});
		menuItem.setText("Editar");
		menuItem.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/editar16.png"));

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<LacresUnidadeCarga> lacresCarga = SelectionHelper.getObjects(tvLacres.getSelection());
				lacresUnidadeList.removeAll(lacresCarga);
				serviceLacresUnidadeCarga.setLacresUnidadeCarga(new LacresUnidadeCarga());
				updateDataBind();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		// Puts the initial keyboard focus on the type combo.
		cvTipoUnidade.getCombo().forceFocus();
		
		// Each editing widget's enabled state is bound to the manifesto's editable flag, so a
		// read-only manifesto shows the data but disables all of them.
		initDataBindingsEnable();
		
		return area;
	}

	/**
	 * Disposing first is required. Otherwise the old binding would keep syncing txtLacre with the
	 * previous seal, and typing would also write into that object, which may already be in the
	 * list.
	 */
	private void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		// Binds again against the service's current seal, then refreshes the table so added,
		// removed or renamed seals appear.
		bindingContext = initDataBinding();
		tvLacres.refresh();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing with Escape or the window close box discards edits the same way as "Cancelar".
		EntityManagerHelper.revertChanges();
		// Discards the edits the bindings made and reloads the unit, matching the Cancel branch in
		// buttonPressed.
		EntityManagerHelper.refresh(unidadeCargaModel);
		super.handleShellCloseEvent();
	}

	/**
	 * Create contents of the button bar
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Walks from the unit to its manifesto, so every link in this chain must be non-null. When
		// the manifesto is not editable, no OK button is created and the dialog can only be
		// cancelled.
		if(unidadeCargaModel.getUnidadeTransporte().getDocumentoFiscalManifesto().getMunicipioDescarregamento().getDocumentosFiscais().getManifesto().isManifestoEditable()){
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		}

		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
		// JFace builds the button bar after createDialogArea, so all bound widgets already exist
		// when this first binding is made.
		bindingContext = initDataBinding();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				// The working list is put into the unit before validation so validar sees the
				// seals. If validation fails, the dialog stays open, but the unit already holds
				// this list.
				unidadeCargaModel.setLacreUnidadeCarga(lacresUnidadeList);
				validar(unidadeCargaModel);
				// The unit is logged only after it passes validation.
				log.info(unidadeCargaModel);
				super.buttonPressed(buttonId);
			} catch (ValidationException ex) {
				log.error(ex.getMessage());
				new ErroDialog(ex.getMessage()).open();
			}
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			// Reverts pending entity changes and reloads the unit, undoing what the bindings wrote
			// into it directly.
			EntityManagerHelper.revertChanges();
			EntityManagerHelper.refresh(unidadeCargaModel);
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 330 by 430 pixels.
		return new Point(330, 430);
	}

	@Override
	public String getTitleDialog() {
		return "Unidade de Cargas";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Initialize the bindings
	 * 
	 * @wbp.parser.entryPoint
	 */
	protected DataBindingContext initDataBinding() {
		// Creates three bindings with default update strategies. The combo selection goes to
		// tipoUnidadeCarga, and each text field updates its model property on every Modify event.
		bindingContext = new DataBindingContext();
		IObservableValue observeSingleSelectionComboViewer = ViewerProperties.singleSelection().observe(cvTipoUnidade);
		IObservableValue tipoUnidadeCargaUnidadeCargaModelObserveValue = PojoProperties.value("tipoUnidadeCarga").observe(unidadeCargaModel);
		bindingContext.bindValue(observeSingleSelectionComboViewer, tipoUnidadeCargaUnidadeCargaModelObserveValue, null, null);
		IObservableValue observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(text);
		IObservableValue identificacaoCargaUnidadeCargaModelObserveValue = PojoProperties.value("identificacaoCarga").observe(unidadeCargaModel);
		bindingContext.bindValue(observeTextTextObserveWidget, identificacaoCargaUnidadeCargaModelObserveValue, null, null);
		IObservableValue observeTextTxtLacreObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLacre);
		// Observes the seal that is current at the moment of the call, not the service property.
		// That is why every change of the current seal has to go through updateDataBind.
		IObservableValue numeroLacreServiceLacresUnidadeCargagetLacresUnidadeCargaObserveValue = PojoProperties.value("numeroLacre").observe(serviceLacresUnidadeCarga.getLacresUnidadeCarga());
		bindingContext.bindValue(observeTextTxtLacreObserveWidget, numeroLacreServiceLacresUnidadeCargagetLacresUnidadeCargaObserveValue, null, null);
		return bindingContext;
	}

	public UnidadeCarga getUnidadeCarga() {
		// Returns the same instance passed to the constructor, with whatever the bindings and OK
		// wrote into it.
		return unidadeCargaModel;
	}
	protected DataBindingContext initDataBindingsEnable() {
		DataBindingContext bindingContextEnable = new DataBindingContext();
		// A nested POJO path from the unit's transport unit down to the manifesto's
		// manifestoEditable flag. POJO observables do not listen for property changes, so the
		// enabled state reflects the flag as it was when this binding was made.
		IObservableValue documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue = PojoProperties.value("documentoFiscalManifesto.municipioDescarregamento.documentosFiscais.manifesto.manifestoEditable").observe(unidadeCargaModel.getUnidadeTransporte());
		IObservableValue observeEnabledComboObserveWidget = WidgetProperties.enabled().observe(combo);
		// The same editable value drives every widget below: the combo, the seal table, the
		// identification field, both seal buttons and the seal field.
		bindingContextEnable.bindValue(observeEnabledComboObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		IObservableValue observeEnabledTableLacresObserveWidget = WidgetProperties.enabled().observe(tableLacres);
		bindingContextEnable.bindValue(observeEnabledTableLacresObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		IObservableValue observeEnabledTextObserveWidget = WidgetProperties.enabled().observe(text);
		bindingContextEnable.bindValue(observeEnabledTextObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		IObservableValue observeEnabledBtnAdicionarlacreObserveWidget = WidgetProperties.enabled().observe(btnAdicionarlacre);
		bindingContextEnable.bindValue(observeEnabledBtnAdicionarlacreObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		IObservableValue observeEnabledBtnRemoverLacreObserveWidget = WidgetProperties.enabled().observe(btnRemoverLacre);
		bindingContextEnable.bindValue(observeEnabledBtnRemoverLacreObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		IObservableValue observeEnabledTxtLacreObserveWidget = WidgetProperties.enabled().observe(txtLacre);
		bindingContextEnable.bindValue(observeEnabledTxtLacreObserveWidget, documentoFiscalManifestomunicipioDescarregamentodocumentosFiscaismanifestomanifestoEditableUnidadeCargaModelgetUnidadeTransporteObserveValue, null, null);
		// This context is separate from bindingContext, so updateDataBind never disposes these
		// enabled-state bindings.
		return bindingContextEnable;
	}
}
