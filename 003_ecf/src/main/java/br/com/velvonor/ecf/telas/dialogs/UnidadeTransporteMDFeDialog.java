/*
 * Edits one UnidadeTransporte in place: its transport type, its identification, its list of lacres
 * and its list of unidades de carga. The combo and the two text fields are bound to the model and
 * to a scratch LacresUnidadeTransporte through a DataBindingContext. Every add, remove or edit
 * handler changes a model list or swaps the scratch object, then calls updateDataBind, which
 * rebuilds that context so the tables refresh and txtLacre follows the current scratch object. The
 * enabled state of the editing widgets is bound once, in a second context, to the manifesto's
 * editable flag. OK validates the model while the manifesto is editable; Cancel and shell close
 * revert pending entity changes and reload the model.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.UnidadeCargaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoUnidadeTransporteEnum;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UnidadeTransporteMDFeDialog extends VelvonorDialog {
	/**
	 * Holds the value bindings and is rebuilt by updateDataBind. The enabled-state bindings sit in
	 * a separate context that is not stored here, so a rebuild leaves them untouched.
	 */
	private DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(UnidadeTransporteMDFeDialog.class);
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtIdentificacaoUnidade;
	private NumberTextField txtLacre;
	private Table tableLacres;
	private ComboViewer cvTipoTransporte;
	private TableViewer tvLacres;
	private TableViewer tvUnidadeCarga;
	/**
	 * The model passed to the constructor and handed back by getUnidadeTrasnporte. The dialog
	 * changes it directly rather than working on a copy, which is why cancel and close have to
	 * revert it.
	 */
	private UnidadeTransporte unidadeTrasnporteModel;
	/**
	 * The lacre bound to txtLacre. It is replaced by a fresh, empty instance after each add or
	 * remove. The "Editar" menu can point it at an entry that is already in the model's list.
	 */
	private LacresUnidadeTransporte lacresUnidadeTransporte;
	private Button btnAdicionarLacresCarga;
	private Button btnRemoverLacre;
	private Combo comboTipoTransporte;
	private Button btnAdicionarlacre;
	private Button btnRemoverLacresCarga;


	/**
	 * Builds no widgets. It only creates the first scratch lacre so that initDataBinding has a
	 * target when createDialogArea runs.
	 */
	public UnidadeTransporteMDFeDialog(UnidadeTransporte unidadeTransporte) {
		this.lacresUnidadeTransporte = new LacresUnidadeTransporte();
		this.unidadeTrasnporteModel = unidadeTransporte;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		area.setLayout(new GridLayout(1, false));
		formToolkit.paintBordersFor(area);

		Composite compositeUnidadeTransporte = formToolkit.createComposite(area, SWT.NONE);
		compositeUnidadeTransporte.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeUnidadeTransporte);
		compositeUnidadeTransporte.setLayout(new GridLayout(4, false));

		Label lblTipoTransporte = formToolkit.createLabel(compositeUnidadeTransporte, "Tipo transporte", SWT.NONE);
		lblTipoTransporte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// READ_ONLY limits the choice to the listed enum values. Typed text is not accepted.
		cvTipoTransporte = new ComboViewer(compositeUnidadeTransporte, SWT.READ_ONLY);
		comboTipoTransporte = cvTipoTransporte.getCombo();
		GridData gdComboTipoTransporte = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoTransporte.widthHint = 185;
		comboTipoTransporte.setLayoutData(gdComboTipoTransporte);
		formToolkit.paintBordersFor(comboTipoTransporte);
		cvTipoTransporte.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTransporte.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// Each entry is shown as its code, " - ", then its description. For example, a
				// constant with code 1 shows as "1 - " followed by that constant's description.
				TipoUnidadeTransporteEnum tipoUnidadeTransporteEnum = (TipoUnidadeTransporteEnum) element;
				return new StringBuilder(String.valueOf(tipoUnidadeTransporteEnum.getCodigo()))
						.append(" - ")
						.append(tipoUnidadeTransporteEnum.getDescricao())
						.toString();
			}

		});

		// The input is every constant of the enum, listed in declaration order.
		cvTipoTransporte.setInput(TipoUnidadeTransporteEnum.values());

		Label lblNewLabel = new Label(compositeUnidadeTransporte, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Identificação da Unidade");

		txtIdentificacaoUnidade = new Text(compositeUnidadeTransporte, SWT.BORDER);
		txtIdentificacaoUnidade.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Setting doit to false cancels the key. Only letters, digits, backspace, delete
				// and the left and right arrows get through, so a space or '-' is dropped, and so
				// are Home and End.
				if (!Character.isLetterOrDigit(e.character) && e.keyCode != SWT.BS && e.keyCode != SWT.DEL &&e.keyCode != SWT.ARROW_LEFT &&e.keyCode != SWT.ARROW_RIGHT ) {
		           e.doit = false;
				}
			}
		});
		GridData gdTxtIdentificacaoUnidade = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtIdentificacaoUnidade.widthHint = 103;
		txtIdentificacaoUnidade.setLayoutData(gdTxtIdentificacaoUnidade);
		formToolkit.adapt(txtIdentificacaoUnidade, true, true);

		Composite composite = new Composite(compositeUnidadeTransporte, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// Spanning all 4 columns places the lacres and unidade carga sections on their own row
		// under the type and identification fields.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		Section sctnLacres = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnLacres.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnLacres);
		sctnLacres.setText("Lacres");

		Composite composite1 = new Composite(sctnLacres, SWT.NONE);
		formToolkit.adapt(composite1);
		formToolkit.paintBordersFor(composite1);
		sctnLacres.setClient(composite1);
		composite1.setLayout(new GridLayout(3, false));

		txtLacre = new NumberTextField(composite1, SWT.BORDER);
		txtLacre.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter adds the typed lacre when its number is non-empty and the list holds no
				// equal entry. After "Editar", the scratch object is the list entry itself, so
				// contains is true and nothing is added; the edit simply ends.
				if (e.character == '\r') {
					List<LacresUnidadeTransporte> lacresTransporte = unidadeTrasnporteModel.getLacresUnidadeTransporte();
					if (lacresUnidadeTransporte.getNumeroLacre() != null && !lacresUnidadeTransporte.getNumeroLacre().isEmpty() && !lacresTransporte.contains(lacresUnidadeTransporte)) {
						try {
							// Validation runs before anything is attached. On failure the error
							// dialog is shown and the lacre is not added, but the scratch object
							// is still replaced below.
							validar(lacresUnidadeTransporte);
							// The back-reference to the unidade is set before the lacre goes into
							// the list, so every stored entry points at its parent.
							lacresUnidadeTransporte.setUnidadeTransporte(unidadeTrasnporteModel);
							unidadeTrasnporteModel.getLacresUnidadeTransporte().add(lacresUnidadeTransporte);
						} catch (ValidationException ex) {
							new ErroDialog(ex.getMessage()).open();
						}
					}
					// A new scratch object and a rebind clear txtLacre for the next entry. This
					// happens whether the add succeeded, was rejected or was skipped.
					lacresUnidadeTransporte = new LacresUnidadeTransporte();
					updateDataBind();
				}
			}
		});
		txtLacre.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtLacre, true, true);

		btnAdicionarlacre = new Button(composite1, SWT.NONE);
		// Same steps as the Enter handler on txtLacre. The two copies have to be changed together.
		btnAdicionarlacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<LacresUnidadeTransporte> lacresTransporte = unidadeTrasnporteModel.getLacresUnidadeTransporte();
				if (lacresUnidadeTransporte.getNumeroLacre() != null && !lacresUnidadeTransporte.getNumeroLacre().isEmpty() && !lacresTransporte.contains(lacresUnidadeTransporte)) {
					try {
						validar(lacresUnidadeTransporte);
						lacresUnidadeTransporte.setUnidadeTransporte(unidadeTrasnporteModel);
						unidadeTrasnporteModel.getLacresUnidadeTransporte().add(lacresUnidadeTransporte);
					} catch (ValidationException ex) {
						new ErroDialog(ex.getMessage()).open();
					}
				}
				lacresUnidadeTransporte = new LacresUnidadeTransporte();
				updateDataBind();
			}
		});
		btnAdicionarlacre.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarlacre, true, true);

		btnRemoverLacre = new Button(composite1, SWT.NONE);
		btnRemoverLacre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected lacre. When nothing is selected the list is empty and
				// removeAll changes nothing.
				List<LacresUnidadeTransporte> lacresTransporte = SelectionHelper.getObjects(tvLacres.getSelection());
				unidadeTrasnporteModel.getLacresUnidadeTransporte().removeAll(lacresTransporte);
				// The input object is reset and rebound, so txtLacre is attached to the new
				// instance. The rebind also refreshes the table.
				lacresUnidadeTransporte = new LacresUnidadeTransporte();
				updateDataBind();
			}
		});
		btnRemoverLacre.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverLacre, true, true);

		tvLacres = new TableViewer(composite1, SWT.BORDER | SWT.FULL_SELECTION);
		tableLacres = tvLacres.getTable();
		tableLacres.setLinesVisible(true);
		tableLacres.setHeaderVisible(true);
		// Spans all 3 columns of composite1, so the table sits under the text field and both
		// buttons.
		GridData gdTableLacres = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableLacres.widthHint = 289;
		tableLacres.setLayoutData(gdTableLacres);
		formToolkit.paintBordersFor(tableLacres);

		TableViewerColumn tvcNumeroLacre = new TableViewerColumn(tvLacres, SWT.NONE);
		tvcNumeroLacre.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LacresUnidadeTransporte lacre = (LacresUnidadeTransporte) element;
				return lacre.getNumeroLacre();
			}
		});
		TableColumn tblclmnNLacre = tvcNumeroLacre.getColumn();
		tblclmnNLacre.setWidth(250);
		tblclmnNLacre.setText("N° Lacre");

		// The context menu offers "Editar" and "Remover" for lacres. The menu items themselves
		// have no enabled binding.
		Menu menu = new Menu(tableLacres);
		tableLacres.setMenu(menu);

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Makes the selected lacre, already in the list, the object being edited. Typing
				// now changes that list entry directly. If nothing is selected, the current object
				// is kept.
				LacresUnidadeTransporte lacreSelecionado = (LacresUnidadeTransporte) SelectionHelper.getObject(tvLacres.getSelection());
				if (lacreSelecionado != null) {
					lacresUnidadeTransporte = lacreSelecionado;
					updateDataBind();
				}
			}
		});
		menuItem.setText("Editar");
		menuItem.setImage(ImageEnum.ICONE_EDITAR.getImage());

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same removal as btnRemoverLacre, including the reset of the scratch lacre.
				List<LacresUnidadeTransporte> lacresTransporte = SelectionHelper.getObjects(tvLacres.getSelection());
				unidadeTrasnporteModel.getLacresUnidadeTransporte().removeAll(lacresTransporte);
				lacresUnidadeTransporte = new LacresUnidadeTransporte();
				updateDataBind();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		Section sctnUnidadeCarga = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnUnidadeCarga.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUnidadeCarga);
		sctnUnidadeCarga.setText("Unidade Carga");

		Composite composite2 = new Composite(sctnUnidadeCarga, SWT.NONE);
		formToolkit.adapt(composite2);
		formToolkit.paintBordersFor(composite2);
		sctnUnidadeCarga.setClient(composite2);
		composite2.setLayout(new GridLayout(2, false));

		btnAdicionarLacresCarga = new Button(composite2, SWT.NONE);
		btnAdicionarLacresCarga.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// UnidadeCargaService builds a new UnidadeCarga for this unidade. It is added to
				// the model only when the dialog closes with OK; otherwise it is discarded.
				LacresUnidadeDialog lud = new LacresUnidadeDialog(
						new UnidadeCargaService().createUnidadeCarga(unidadeTrasnporteModel));

				if (lud.open() == Dialog.OK) {
					unidadeTrasnporteModel.getUnidadeCarga().add(lud.getUnidadeCarga());
					updateDataBind();
				}
			}
		});
		btnAdicionarLacresCarga.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarLacresCarga, true, true);

		btnRemoverLacresCarga = new Button(composite2, SWT.NONE);
		btnRemoverLacresCarga.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected item is taken. remove drops the first list entry equal
				// to it, and nothing happens when the selection is empty.
				UnidadeCarga unidadeCargaSelecionada = (UnidadeCarga) SelectionHelper.getObject(tvUnidadeCarga.getSelection());
				if (unidadeCargaSelecionada != null) {
					unidadeTrasnporteModel.getUnidadeCarga().remove(unidadeCargaSelecionada);
					updateDataBind();
				}
			}
		});
		btnRemoverLacresCarga.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnRemoverLacresCarga.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverLacresCarga, true, true);

		tvUnidadeCarga = new TableViewer(composite2, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-click opens the existing UnidadeCarga for editing. On OK, the entry at its index
		// (found with equals) is replaced by the object the dialog returns, and the table is
		// rebound.
		tvUnidadeCarga.addDoubleClickListener(event -> {
			UnidadeCarga unidadeCargaSelecionada = (UnidadeCarga) SelectionHelper.getObject(tvUnidadeCarga.getSelection());
			if (unidadeCargaSelecionada != null) {
				LacresUnidadeDialog lud = new LacresUnidadeDialog(unidadeCargaSelecionada);
				if (lud.open() == Dialog.OK) {
					unidadeTrasnporteModel.getUnidadeCarga().set(unidadeTrasnporteModel.getUnidadeCarga().indexOf(unidadeCargaSelecionada), lud.getUnidadeCarga());
					updateDataBind();
				}
			}
		});
		Table tableUnidadeCarga = tvUnidadeCarga.getTable();
		tableUnidadeCarga.setLinesVisible(true);
		tableUnidadeCarga.setHeaderVisible(true);
		GridData gdTableUnidadeCarga = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableUnidadeCarga.widthHint = 294;

		tableUnidadeCarga.setLayoutData(gdTableUnidadeCarga);
		formToolkit.paintBordersFor(tableUnidadeCarga);

		TableViewerColumn tvcTipoCarga = new TableViewerColumn(tvUnidadeCarga, SWT.NONE);
		tvcTipoCarga.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeCarga lacre = (UnidadeCarga) element;
				// The cell stays blank while no tipo is set. This avoids calling getDescricao on
				// null.
				if (lacre.getTipoUnidadeCarga() != null) {
					return lacre.getTipoUnidadeCarga().getDescricao();
				}
				return "";
			}
		});

		TableColumn tblclmnTipo = tvcTipoCarga.getColumn();
		tblclmnTipo.setWidth(120);
		tblclmnTipo.setText("Tipo Carga");

		TableViewerColumn tvcIdentificacao = new TableViewerColumn(tvUnidadeCarga, SWT.NONE);
		tvcIdentificacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				UnidadeCarga lacre = (UnidadeCarga) element;
				return lacre.getIdentificacaoCarga();
			}
		});

		TableColumn tblclmnIdentificao = tvcIdentificacao.getColumn();
		tblclmnIdentificao.setWidth(130);
		tblclmnIdentificao.setText("Identificação");

		Menu menu1 = new Menu(tableUnidadeCarga);
		tableUnidadeCarga.setMenu(menu1);

		MenuItem mntmRemover1 = new MenuItem(menu1, SWT.NONE);
		mntmRemover1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeCarga unidadeCargaSelecionada = (UnidadeCarga) SelectionHelper.getObject(tvUnidadeCarga.getSelection());
				// The menu is not bound to the editable flag. Checking the remove button's enabled
				// state makes the menu follow the same rule, so nothing is removed while the
				// manifesto is not editable.
				if (unidadeCargaSelecionada != null && btnRemoverLacresCarga.getEnabled()) {
					unidadeTrasnporteModel.getUnidadeCarga().remove(unidadeCargaSelecionada);
					updateDataBind();
				}
			}
		});
		mntmRemover1.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover1.setText("Remover");

		cvTipoTransporte.getCombo().forceFocus();

		// The value bindings are kept so they can be rebuilt later. The enabled bindings are
		// created once, because they observe widgets and the manifesto flag, not the scratch
		// lacre.
		bindingContext = initDataBinding();
		initDataBindingsEnable();
		return area;
	}

	/**
	 * The old context is disposed before a new one is made. Otherwise its binding would keep
	 * writing txtLacre text into the previous scratch lacre, which may already be in the list.
	 */
	private void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}

		bindingContext = initDataBinding();
	}

	@Override
	protected void okPressed() {
		// Validation runs only while the manifesto is editable. When validation fails, the
		// error is shown and the dialog stays open.
		if (unidadeTrasnporteModel.getDocumentoFiscalManifesto().getMunicipioDescarregamento().getDocumentosFiscais().getManifesto().isManifestoEditable()) {
			try {
				validar(unidadeTrasnporteModel);
				// The model is logged only after validation passes.
				log.info(unidadeTrasnporteModel);
			} catch (ValidationException ex) {
				log.error(ex.getMessage());
				new ErroDialog(ex.getMessage()).open();
				return;
			}
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Pending entity changes are reverted first; then the model is refreshed, so edits made in
		// place, list changes included, are reloaded before the dialog closes.
		EntityManagerHelper.revertChanges();
		EntityManagerHelper.refresh(unidadeTrasnporteModel);
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing with Escape or the window close box discards edits the same way as "Cancelar".
		EntityManagerHelper.revertChanges();
		EntityManagerHelper.refresh(unidadeTrasnporteModel);
		super.handleShellCloseEvent();
	}

	@Override
	protected void validar(Object obj) throws ValidationException {
		try {
			ValidatorHelper.validar(obj);
		} catch (ValidationException e) {
			throw e;
		}

	}

	@Override
	protected Point getInitialSize() {
		// The dialog opens at 700 by 500 pixels.
		return new Point(700, 500);
	}

	@Override
	public String getTitleDialog() {
		return "Unidade de Transporte";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a unidade de transporte";
	}

	@Override
	public Image getImageDialog() {
		// The dialog has no header image.
		return null;
	}

	public UnidadeTransporte getUnidadeTrasnporte() {
		return unidadeTrasnporteModel;
	}

	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBinding() {
		// The new context is assigned to the field and also returned, so both callers end up
		// holding the same instance.
		bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvTipoTransporte = ViewerProperties.singleSelection().observe(cvTipoTransporte);
		// PojoProperties reads and writes the model through its getters and setters but does not
		// listen for changes made elsewhere. That is why the handlers rebind after changing a
		// list.
		IObservableValue<Object> tipoUnidadeTransporteObserveValue = PojoProperties.value("tipoUnidadeTransporte").observe(unidadeTrasnporteModel);
		bindingContext.bindValue(observeSingleSelectionCvTipoTransporte, tipoUnidadeTransporteObserveValue, null, null);

		IObservableValue<String> observeTextTxtIdentificacaoUnidadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdentificacaoUnidade);
		IObservableValue<Object> identificacaoUnidadeTransporteObserveValue = PojoProperties.value("identificacaoUnidadeTransporte").observe(unidadeTrasnporteModel);
		bindingContext.bindValue(observeTextTxtIdentificacaoUnidadeObserveWidget, identificacaoUnidadeTransporteObserveValue, null, null);

		IObservableValue<String> observeTextTxtLacreObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLacre);
		// Binds to whatever lacresUnidadeTransporte points at right now. After the scratch object
		// is swapped, only a rebind moves txtLacre to the new one.
		IObservableValue<Object> numeroLacreObserveValue = PojoProperties.value("numeroLacre").observe(lacresUnidadeTransporte);
		bindingContext.bindValue(observeTextTxtLacreObserveWidget, numeroLacreObserveValue, null, null);

		tvLacres.setContentProvider(ArrayContentProvider.getInstance());
		// Setting the input again makes the table show the current list. ArrayContentProvider
		// treats the observed list as a plain collection.
		tvLacres.setInput(PojoProperties.list("lacresUnidadeTransporte").observe(unidadeTrasnporteModel));
		
		tvUnidadeCarga.setContentProvider(ArrayContentProvider.getInstance());
		tvUnidadeCarga.setInput(PojoProperties.list("unidadeCarga").observe(unidadeTrasnporteModel));
		return bindingContext;
	}

	protected DataBindingContext initDataBindingsEnable() {
		DataBindingContext bindingContextEnable = new DataBindingContext();
		// A nested property path read from the documento fiscal. It reaches the same editable flag
		// that okPressed checks.
		IObservableValue<Object> manifestoEditableObserveValue = PojoProperties.value("municipioDescarregamento.documentosFiscais.manifesto.manifestoEditable").observe(unidadeTrasnporteModel.getDocumentoFiscalManifesto());

		// Eight editing widgets are enabled only while the manifesto is editable. The lacres table
		// is among them; the unidade carga table is not, so its double-click edit stays reachable.
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(btnAdicionarLacresCarga), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(txtIdentificacaoUnidade), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(btnRemoverLacre), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(comboTipoTransporte), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(txtLacre), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(btnAdicionarlacre), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(btnRemoverLacresCarga), manifestoEditableObserveValue, null, null);
		bindingContextEnable.bindValue(WidgetProperties.enabled().observe(tableLacres), manifestoEditableObserveValue, null, null);
		
		return bindingContextEnable;

	}

}
