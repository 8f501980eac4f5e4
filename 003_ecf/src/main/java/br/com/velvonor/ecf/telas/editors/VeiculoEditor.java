/*
 * Presents a form editor for one VeiculoCte, the vehicle held by a VeiculoCteViewModel. `init`
 * takes the vehicle from the VeiculoEditorInput and `addComponents` builds the widgets: type
 * combos, placa, RENAVAM, weights, município, ownership with a terceiro picker, a linked-trailer
 * table and a read-only log tab. `initDataBinding` then ties each widget to a property of that
 * vehicle through JFace POJO bindings. The model objects send no change events, so whenever the
 * code changes the vehicle itself, it either rebuilds the bindings or sets the widget by hand.
 * Save, deactivate and reactivate go through the view model, and each closes the editor when its
 * status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TerceiroCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.VeiculoCteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.telas.editors.editorsInput.VeiculoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.PlacaVeiculoTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.Arrays;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class VeiculoEditor extends VelvonorEditor {
	/**
	 * Binding context for the current vehicle; `initDataBinding` replaces it with a new instance
	 * on every call, and `updateDataBind` disposes the old one first.
	 */
	protected DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.VeiculoEditor";

	/**
	 * Owns the VeiculoCte being edited. `init` swaps in the vehicle from the input, and every
	 * binding, listener and the município autocomplete read it through `getVeiculo()`.
	 */
	private VeiculoCteViewModel veiculoViewModel;

	private Text txtRenavam;
	private Text txtPlaca;
	private Text txtMunicipio;
	private Text txtTara;
	private Text txtCapacidadeKg;
	private Text txtCapacidadeM3;
	private Combo comboRodado;
	private Combo comboCarroceria;
	private ComboViewer cvRodado;
	private ComboViewer cvCarroceria;
	private ComboViewer cvPropriedade;
	private ComboViewer cvVeiculo;
	private Text txtTerceiro;
	private Button btnSelecionar;
	private Button checkButtonTodasEmpresa;
	/**
	 * Forms toolkit used to adapt and paint borders on the widgets; it is created with the
	 * instance from the default display, so it exists before any widget is built.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Composite compositeProprietrioDoVeculo;
	private TableViewer tableViewer;
	private TabItem tbtmVeculoVinculado;
	private Button btnAdicionar;
	private Button btnRemover;

	/**
	 * The view model is created here, before `init` runs, so `init` can hand it the vehicle from
	 * the editor input.
	 */
	public VeiculoEditor() {
		veiculoViewModel = new VeiculoCteViewModel();
	}

	@Override
	protected void salvarRegistro() {
		if(veiculoViewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O veículo foi salvo com sucesso.");
			closeThisEditor();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {
		if(veiculoViewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O veículo foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));
		setTitulo("Veículo");
		setImagem(ResourceManager.getPluginImage("veiculoCte/truck24.png"));

		Label lblTipoVeiculo = new Label(compositeTop, SWT.NONE);
		lblTipoVeiculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoVeiculo, true, true);
		lblTipoVeiculo.setText("Tipo do Veículo");

		cvVeiculo = new ComboViewer(compositeTop, SWT.READ_ONLY);
		// Enables the linked-trailer tab and its Adicionar/Remover buttons only when the selected
		// type is the Integer 0 (Tração). These three fields are created further down this method;
		// the first programmatic selection comes from the binding set up at the end, when they
		// already exist.
		cvVeiculo.addSelectionChangedListener(event -> {
			tbtmVeculoVinculado.getControl().setEnabled(SelectionHelper.getObject(cvVeiculo.getSelection()).equals(0));
			btnAdicionar.setEnabled(SelectionHelper.getObject(cvVeiculo.getSelection()).equals(0));
			btnRemover.setEnabled(SelectionHelper.getObject(cvVeiculo.getSelection()).equals(0));
		});
		cvVeiculo.setContentProvider(ArrayContentProvider.getInstance());
		cvVeiculo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are the boxed Integers 0 and 1 from the input below; any value other
				// than 0 is labelled "Reboque".
				if ((int) element == 0) {
					return "Tração";
				}
				return "Reboque";
			}
		});
		// The combo holds the integer codes themselves, so the binding can write them straight
		// into `tipoVeiculo` without a converter.
		cvVeiculo.setInput(Arrays.asList(0, 1));
		final Combo comboVeiculo = cvVeiculo.getCombo();
		comboVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the type from the bound model, not from the widget, so this depends on the
				// `tipoVeiculo` binding already holding the new choice. For type 0 the carroceria
				// is reset to "00"; otherwise the rodado is reset to "00".
				if(veiculoViewModel.getVeiculo().getTipoVeiculo() == 0) {
					// The model and the widget are both set by hand: a POJO setter raises no event
					// for the binding, and `select(0)` on the raw Combo fires no selection event,
					// so neither side would update the other.
					veiculoViewModel.getVeiculo().setTipoCarroceria("00");
					// Index 0 is the "00" entry, because "00" is first in the carroceria input
					// list.
					comboCarroceria.select(0);
				}else {
					veiculoViewModel.getVeiculo().setTipoRodado("00");
					comboRodado.select(0);
				}
			}
		});
		final GridData gdComboVeiculo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboVeiculo.widthHint = 125;
		comboVeiculo.setLayoutData(gdComboVeiculo);
		formToolkit.adapt(comboVeiculo, true, true);

		Label lblTipoRodado = new Label(compositeTop, SWT.NONE);
		lblTipoRodado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoRodado, true, true);
		lblTipoRodado.setText("Tipo do Rodado");

		cvRodado = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvRodado.setContentProvider(ArrayContentProvider.getInstance());
		cvRodado.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Maps the two-character rodado codes to labels. Codes "01" to "05" have their own
				// names; "06" and any unlisted value fall through to "Outros".
				if (element.equals("00")) {
					return "Não aplicável";
				} else if (element.equals("01")) {
					return "Truck";
				} else if (element.equals("02")) {
					return "Toco";
				} else if (element.equals("03")) {
					return "Cavalo Mecânico";
				} else if (element.equals("04")) {
					return "VAN";
				} else if (element.equals("05")) {
					return "Utilitários";
				} else {
					return "Outros";
				}
			}
		});
		// Seven codes, "00" through "06"; the list order sets combo indexes, which is why
		// `comboRodado.select(0)` means "00".
		cvRodado.setInput(Arrays.asList("00", "01", "02", "03", "04", "05", "06"));
		comboRodado = cvRodado.getCombo();
		final GridData gdComboRodado = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboRodado.widthHint = 125;
		comboRodado.setLayoutData(gdComboRodado);
		formToolkit.adapt(comboRodado, true, true);

		Label lblTipoCarroceria = new Label(compositeTop, SWT.NONE);
		lblTipoCarroceria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoCarroceria, true, true);
		lblTipoCarroceria.setText("Tipo da Carroceria");

		cvCarroceria = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvCarroceria.setContentProvider(ArrayContentProvider.getInstance());
		cvCarroceria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Same scheme for carroceria codes. "05" and any other unlisted value reach the
				// final branch and show "Sider".
				if (element.equals("00")) {
					return "Não aplicável";
				} else if (element.equals("01")) {
					return "Aberta";
				} else if (element.equals("02")) {
					return "Fechada/Baú";
				} else if (element.equals("03")) {
					return "Graneleira";
				} else if (element.equals("04")) {
					return "Porta Container";
				} else {
					return "Sider";
				}
			}
		});
		// Six codes, "00" through "05"; index 0 is "00", matching `comboCarroceria.select(0)` in
		// the vehicle-type listener.
		cvCarroceria.setInput(Arrays.asList("00", "01", "02", "03", "04", "05"));
		comboCarroceria = cvCarroceria.getCombo();
		final GridData gdComboCarroceria = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboCarroceria.widthHint = 125;
		comboCarroceria.setLayoutData(gdComboCarroceria);
		formToolkit.adapt(comboCarroceria, true, true);

		Label lblPlaca = new Label(compositeTop, SWT.NONE);
		lblPlaca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPlaca, true, true);
		lblPlaca.setText("Placa");

		// PlacaVeiculoTextField is used as a plain Text for layout and binding; the tooltip shows
		// both accepted placa styles.
		txtPlaca = new PlacaVeiculoTextField(compositeTop);
		txtPlaca.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The duplicate-placa check runs only when the field loses focus with non-blank
				// text: "   " after trim is empty, so it is skipped. The check reads the vehicle's
				// placa, which the Modify binding keeps in step with each keystroke.
				if(!txtPlaca.getText().trim().isEmpty()) {
					veiculoViewModel.verificarPlacaJaCadastrada();
				}
			}
		});
		final GridData gdTxtPlaca = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtPlaca.widthHint = 80;
		txtPlaca.setLayoutData(gdTxtPlaca);
		txtPlaca.setToolTipText("Informe a placa do veículo (ex: ART1073 ou ARG1A73");
		formToolkit.adapt(txtPlaca, true, true);

		Label lblRenavam = new Label(compositeTop, SWT.NONE);
		lblRenavam.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRenavam, true, true);
		lblRenavam.setText("RENAVAM");

		// RENAVAM, tara and both capacities use NumberTextField and are bound with Modify events;
		// the digit limits appear only in the tooltips.
		txtRenavam = new NumberTextField(compositeTop, SWT.BORDER);
		final GridData gdTxtRenavam = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtRenavam.widthHint = 80;
		txtRenavam.setLayoutData(gdTxtRenavam);
		txtRenavam.setToolTipText("Informe o RENAVAM (09 - 11 dígitos)");
		formToolkit.adapt(txtRenavam, true, true);

		Label lblTaraEmKg = new Label(compositeTop, SWT.NONE);
		lblTaraEmKg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTaraEmKg, true, true);
		lblTaraEmKg.setText("Tara em KG");

		txtTara = new NumberTextField(compositeTop, SWT.BORDER);
		final GridData gdTxtTara = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTara.widthHint = 80;
		txtTara.setLayoutData(gdTxtTara);
		txtTara.setToolTipText("Informe a Tara em KG (máximo 06 dígitos)");
		formToolkit.adapt(txtTara, true, true);

		Label lblCapacidadeEmKg = new Label(compositeTop, SWT.NONE);
		lblCapacidadeEmKg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCapacidadeEmKg, true, true);
		lblCapacidadeEmKg.setText("Capacidade em KG");

		txtCapacidadeKg = new NumberTextField(compositeTop, SWT.BORDER);
		final GridData gdTxtCapacidadeKg = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtCapacidadeKg.widthHint = 80;
		txtCapacidadeKg.setLayoutData(gdTxtCapacidadeKg);
		txtCapacidadeKg.setToolTipText("Informe a Capacidade em KG (máximo 06 dígitos)");
		formToolkit.adapt(txtCapacidadeKg, true, true);

		Label lblCapacidadeEmM = new Label(compositeTop, SWT.NONE);
		lblCapacidadeEmM.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCapacidadeEmM, true, true);
		lblCapacidadeEmM.setText("Capacidade em M³");

		txtCapacidadeM3 = new NumberTextField(compositeTop, SWT.BORDER);
		final GridData gdTxtCapacidadeM3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtCapacidadeM3.widthHint = 80;
		txtCapacidadeM3.setLayoutData(gdTxtCapacidadeM3);
		txtCapacidadeM3.setToolTipText("Informe a Capacidade em M³ (máximo 03 dígitos)");
		formToolkit.adapt(txtCapacidadeM3, true, true);

		Label lblMunicpio = new Label(compositeTop, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpio, true, true);
		lblMunicpio.setText("Município");

		// Plain Text field; the município is chosen through the autocomplete attached below and
		// shown through the nested `municipio.municipioSiglaEstado` binding.
		txtMunicipio = new Text(compositeTop, SWT.BORDER);
		final GridData gdTxtMunicipio = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtMunicipio.widthHint = 80;
		txtMunicipio.setLayoutData(gdTxtMunicipio);
		txtMunicipio.setToolTipText("Informe o município de emplacamento do veículo");
		formToolkit.adapt(txtMunicipio, true, true);
		// The autocomplete gets the vehicle object itself, as the view model holds it when the
		// form is built.
		new MunicipioAutoComplete(txtMunicipio, veiculoViewModel.getVeiculo());


		Label lblTipoPropriedade = new Label(compositeTop, SWT.NONE);
		lblTipoPropriedade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoPropriedade, true, true);
		lblTipoPropriedade.setText("Tipo de Propriedade");

		cvPropriedade = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvPropriedade.setContentProvider(ArrayContentProvider.getInstance());
		cvPropriedade.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "P" is shown as Próprio; "T" and any other value show as Terceiro.
				if (element.equals("P")) {
					return "Próprio";
				} else {
					return "Terceiro";
				}
			}
		});
		// Ownership is stored as the one-letter codes "P" and "T", bound straight to
		// `tipoPropriedade`.
		cvPropriedade.setInput(Arrays.asList("P", "T"));
		final Combo comboPropriedade = cvPropriedade.getCombo();
		comboPropriedade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with the vehicle type, this reads the already-bound model value. "T" enables
				// the terceiro picker; any other value disables it and also drops the chosen
				// owner, so a Próprio vehicle never keeps a stale terceiro.
				if(veiculoViewModel.getVeiculo().getTipoPropriedade().equals("T")) {
					btnSelecionar.setEnabled(true);
					txtTerceiro.setEnabled(true);
				}else {
					btnSelecionar.setEnabled(false);
					txtTerceiro.setEnabled(false);
					limparProprietarioVeiculo();
				}
			}			
		});
		GridData gdComboPropriedade = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdComboPropriedade.widthHint = 125;
		comboPropriedade.setLayoutData(gdComboPropriedade);
		formToolkit.adapt(comboPropriedade, true, true);

		// Owner section spans both grid columns and holds a three-column row: label, read-only
		// name and the search button.
		final Section sctnProprietrioDoVeculo = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProprietrioDoVeculo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnProprietrioDoVeculo);
		sctnProprietrioDoVeculo.setText("Proprietário do Veículo");
		sctnProprietrioDoVeculo.setExpanded(true);

		compositeProprietrioDoVeculo = formToolkit.createComposite(sctnProprietrioDoVeculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeProprietrioDoVeculo);
		sctnProprietrioDoVeculo.setClient(compositeProprietrioDoVeculo);
		compositeProprietrioDoVeculo.setLayout(new GridLayout(3, false));

		Label lblTerceiro = new Label(compositeProprietrioDoVeculo, SWT.NONE);
		lblTerceiro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTerceiro, true, true);
		lblTerceiro.setText("Terceiro");

		txtTerceiro = new Text(compositeProprietrioDoVeculo, SWT.BORDER);
		// Not editable: the owner name only changes through the selection dialog or the clearing
		// in `limparProprietarioVeiculo`.
		txtTerceiro.setEditable(false);
		txtTerceiro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTerceiro, true, true);

		btnSelecionar = new Button(compositeProprietrioDoVeculo, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Modal picker over every TerceiroCte, each shown by its name/CPF/RNTRC text.
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(),
						new LabelProvider() {
							@Override
							public String getText(Object element) {
								return ((TerceiroCte) element).getNomeCpfRntrc();
							}
						});
				dialog.setTitle("Terceiros");
				dialog.setMessage("Selecione um terceiro (proprietário do veículo)");
				// The list is fetched from the service again on each click, so terceiros added
				// elsewhere appear without reopening the editor.
				dialog.setElements(new TerceiroCteService().findAll().toArray());
				if (dialog.open() == Window.OK) {
					TerceiroCte terceiroSelecionada = (TerceiroCte) dialog.getFirstResult();
					veiculoViewModel.getVeiculo().setProprietario(terceiroSelecionada);
					// Setting `proprietario` on the POJO sends no event, so the bindings are
					// rebuilt: a new binding copies the model into the widget, and `txtTerceiro`
					// then shows `proprietario.nome`. Cancelling the dialog leaves the vehicle
					// unchanged.
					updateDataBind();
				} 
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		// Check box bound to `todasEmpresas`; it spans both columns and can be disabled below for
		// vehicles owned by another company.
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		// The tab folder fills the remaining space across both columns; its first tab holds the
		// linked trailers, its second the audit log.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		tbtmVeculoVinculado = new TabItem(tabFolder, SWT.NONE);
		tbtmVeculoVinculado.setImage(ResourceManager.getPluginImage("veiculoCte/truck16.png"));
		tbtmVeculoVinculado.setText("Veículo vinculado (Reboques)");

		Composite compositeVaiculoVinculado = new Composite(tabFolder, SWT.NONE);
		// The tab's control is the composite that the vehicle-type listener enables or disables as
		// a whole.
		tbtmVeculoVinculado.setControl(compositeVaiculoVinculado);
		formToolkit.paintBordersFor(compositeVaiculoVinculado);
		compositeVaiculoVinculado.setLayout(new GridLayout(2, false));

		btnAdicionar = new Button(compositeVaiculoVinculado, SWT.NONE);
		btnAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog may return null on cancel, and nothing changes then. An inactive
				// vehicle is refused with a notice. A vehicle the list already contains, by
				// `equals`, is not added a second time.
				VeiculoCte veiculoSelecionado = DialogHelper.openVeiculoReboqueSelectionDialog(); 
				if(veiculoSelecionado == null) {return;}
				if(!veiculoSelecionado.getAtivo()) {
					NotifierHelper.notifySuccess("Atenção", "O veículo selecionado esta desativado!");
					return;
				}
				if(!veiculoViewModel.getVeiculo().getVeiculosVinculado().contains(veiculoSelecionado)) {
					veiculoViewModel.getVeiculo().getVeiculosVinculado().add(veiculoSelecionado);
				}
				// Rebinding resets the table input, which is how the added trailer appears in the
				// table.
				initDataBinding();
			}
		});
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setText("Adicionar");

		btnRemover = new Button(compositeVaiculoVinculado, SWT.NONE);
		btnRemover.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected row's vehicle from the linked list if present; with no
				// selection nothing is removed, but the bindings are still rebuilt.
				VeiculoCte veiculoSelcionado = (VeiculoCte) SelectionHelper.getObject(tableViewer.getSelection());
				if(veiculoSelcionado != null) {
					if(veiculoViewModel.getVeiculo().getVeiculosVinculado().contains(veiculoSelcionado)) {
						veiculoViewModel.getVeiculo().getVeiculosVinculado().remove(veiculoSelcionado);
					}
				}
				initDataBinding();
			}
		});
		formToolkit.adapt(btnRemover, true, true);
		btnRemover.setText("Remover");

		// Rows are the VeiculoCte objects in `veiculosVinculado`; full-row selection lets Remover
		// read the whole vehicle from the viewer selection.
		tableViewer = new TableViewer(compositeVaiculoVinculado, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableVeiculo = tableViewer.getTable();
		tableVeiculo.setLinesVisible(true);
		tableVeiculo.setHeaderVisible(true);
		tableVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableVeiculo);

		// Each column casts the row to VeiculoCte. Placa and RENAVAM show the raw values; the two
		// type columns use the vehicle's own description getters, not the code-to-label maps of
		// the combos above.
		TableViewerColumn tvcPlaca = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcPlaca.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getPlaca();
			}
		});
		TableColumn tblclmnPlaca = tvcPlaca.getColumn();
		tblclmnPlaca.setWidth(127);
		tblclmnPlaca.setText("Placa");

		TableViewerColumn tvcRenavam = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcRenavam.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getRenavam();
			}
		});
		TableColumn tblclmnRenavam = tvcRenavam.getColumn();
		tblclmnRenavam.setWidth(170);
		tblclmnRenavam.setText("RENAVAM");

		TableViewerColumn tvcTipoRodado = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipoRodado.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoRodado();
			}
		});
		TableColumn tblclmnTipoRodado = tvcTipoRodado.getColumn();
		tblclmnTipoRodado.setWidth(230);
		tblclmnTipoRodado.setText("Tipo rodado");

		TableViewerColumn tvcTipoCarroceria = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipoCarroceria.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoCarroceria();
			}
		});
		TableColumn tblclmnTipoCarroceria = tvcTipoCarroceria.getColumn();
		tblclmnTipoCarroceria.setWidth(230);
		tblclmnTipoCarroceria.setText("Tipo carroceria");

		// Log tab: a collapsible section of disabled fields showing who created and last changed
		// the record and its company.
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		tbtmLog.setText("Log");

        Composite compositeLOg = new Composite(tabFolder, SWT.NONE);
        tbtmLog.setControl(compositeLOg);
        formToolkit.paintBordersFor(compositeLOg);
        compositeLOg.setLayout(new GridLayout(1, false));

        Section sctnLog = formToolkit.createSection(compositeLOg, Section.TWISTIE | Section.TITLE_BAR);
        sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnLog);
        sctnLog.setText("Log");
        // Starts collapsed, so the audit fields stay hidden until the user expands them.
        sctnLog.setExpanded(false);

        Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
        formToolkit.paintBordersFor(compositeLog);
        sctnLog.setClient(compositeLog);
        compositeLog.setLayout(new GridLayout(4, false));

        Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
        lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataCadastro.setText("Data cadastro");

        // Date fields come from VelvonorFormattedDateText; only its inner Text control is kept,
        // and it is disabled, so the date converters only run model-to-widget in practice.
        txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
        txtDataCadastro.setEnabled(false);
        GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDataCadastro.widthHint = 66;
        txtDataCadastro.setLayoutData(gdTxtDataCadastro);

        Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
        lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblUsuarioCadastro.setText("Usuário cadastro");

        txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
        txtUsuarioCadastro.setEnabled(false);
        txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
        lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataAlteracao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblEmpresa = new Label(compositeLog, SWT.NONE);
        lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblEmpresa.setText("Empresa");

        txtEmpresa = new Text(compositeLog, SWT.BORDER);
        txtEmpresa.setEnabled(false);
        // Spans three columns so that, with its label, the company row fills the four-column log
        // grid.
        txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// Registers the reactivate action, passing the view model's `isDesativado()` flag as read
		// at build time. A successful reactivation shows a message and closes the editor.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if(veiculoViewModel.reativarRegistro().isOK()){
					MessageHelper.openInformation("Veículo reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, veiculoViewModel.isDesativado());
		// A saved vehicle (non-null id) whose company differs from the logged-in company cannot
		// have its "all companies" flag changed here. New vehicles, with no id yet, always keep
		// the box enabled.
		if((veiculoViewModel.getVeiculo().getId() != null) && (!veiculoViewModel.getVeiculo().getEmpresa().equals(EmpresaHelper.getEmpresaLogada()))) {
			checkButtonTodasEmpresa.setEnabled(false);
		}
		// Initial owner-picker state: any ownership code other than "P" enables it. This runs
		// before binding because the combo listener only reacts to user selections.
		btnSelecionar.setEnabled(!veiculoViewModel.getVeiculo().getTipoPropriedade().equals("P"));
		txtTerceiro.setEnabled(!veiculoViewModel.getVeiculo().getTipoPropriedade().equals("P"));
		// Binding must come last: it needs every widget above, and setting the combo selections
		// from the model is what first runs the vehicle-type enablement listener.
		initDataBinding();
	}

	/**
	 * Clears the owner on both sides by hand, since nulling the POJO property does not notify the
	 * `proprietario.nome` binding.
	 */
	private void limparProprietarioVeiculo() {
		veiculoViewModel.getVeiculo().setProprietario(null);
		Control[] campos = compositeProprietrioDoVeculo.getChildren();
		for (Control control : campos) {
			// Exact class match, so Text subclasses in the section would be left untouched; with
			// the children built here, only `txtTerceiro` matches.
			if(control.getClass().equals(Text.class)) {
				((Text)control).setText("");
			}
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input is assumed to be a VeiculoEditorInput; any other input type fails this cast.
		VeiculoEditorInput veiculoEditorInput = (VeiculoEditorInput) input;
		veiculoViewModel.setVeiculo(veiculoEditorInput.getVeiculo());
		// A null placa, as on a new vehicle, is left as is.
		if(veiculoViewModel.getVeiculo().getPlaca() != null) {
			veiculoViewModel.getVeiculo().setPlaca(veiculoViewModel.getVeiculo().getPlaca().replace("-", ""));
		}
		setShowDesativar(veiculoViewModel.getVeiculo().getId() != null && !veiculoViewModel.isDesativado());
		setSite(site);
		setInput(veiculoEditorInput);
	}

	@Override
	public boolean isDirty() {
		return veiculoViewModel.isDirty();
	}
	
	/**
	 * Disposes the previous context before building a new one, so two contexts never bind the same
	 * widgets at once; the first call, with no context yet, just builds.
	 */
	private void updateDataBind(){
		if(bindingContext != null){
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	/**
	 * Creates a fresh context and binds each widget to a property path on the vehicle currently
	 * held by the view model. Each `bindValue` first copies model to widget, which is why callers
	 * rebuild after changing the POJO directly. It also resets the trailer table's input, and the
	 * new context is both stored in the field and returned.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// The combo viewers bind their single selection to the raw codes: an Integer for
		// `tipoVeiculo` and String codes for the others. The codes must equal the input list
		// elements for a selection to appear.
		IObservableValue<Object> observeTextComboVeiculoObserveWidget = ViewerProperties.singleSelection().observe(cvVeiculo);
		IObservableValue<Object> tipoVeiculoVeiculoServicegetVeiculoObserveValue = PojoProperties.value("tipoVeiculo").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextComboVeiculoObserveWidget, tipoVeiculoVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<Object> observeTextComboRodadoObserveWidget = ViewerProperties.singleSelection().observe(cvRodado);
		IObservableValue<Object> tipoRodadoVeiculoServicegetVeiculoObserveValue = PojoProperties.value("tipoRodado").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextComboRodadoObserveWidget, tipoRodadoVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<Object> observeTextComboCarroceriaObserveWidget = ViewerProperties.singleSelection().observe(cvCarroceria);
		IObservableValue<Object> tipoCarroceriaVeiculoServicegetVeiculoObserveValue = PojoProperties.value("tipoCarroceria").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextComboCarroceriaObserveWidget, tipoCarroceriaVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<Object> observeTextComboPropriedadeObserveWidget = ViewerProperties.singleSelection().observe(cvPropriedade);
		IObservableValue<Object> tipoPropriedadeVeiculoServicegetVeiculoObserveValue = PojoProperties.value("tipoPropriedade").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextComboPropriedadeObserveWidget, tipoPropriedadeVeiculoServicegetVeiculoObserveValue, null, null);
		// `SWT.Modify` pushes every keystroke into the model, so the placa check on focus-lost and
		// the dirty state see current text.
		IObservableValue<String> observeTextTxtRenavamObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRenavam);
		IObservableValue<Object> renavamVeiculoServicegetVeiculoObserveValue = PojoProperties.value("renavam").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtRenavamObserveWidget, renavamVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text().observe(txtMunicipio);
		// Nested path: the binding reads through `municipio`, so the text follows the município
		// object that the autocomplete sets on the vehicle.
		IObservableValue<Object> municipioVeiculoServicegetVeiculoObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipioVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtTaraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTara);
		IObservableValue<Object> taraVeiculoServicegetVeiculoObserveValue = PojoProperties.value("tara").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtTaraObserveWidget, taraVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCapacidadeKgObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCapacidadeKg);
		IObservableValue<Object> capacidadeKgVeiculoServicegetVeiculoObserveValue = PojoProperties.value("capacidadeKg").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtCapacidadeKgObserveWidget, capacidadeKgVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCapacidadeM3ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCapacidadeM3);
		IObservableValue<Object> capacidadeM3VeiculoServicegetVeiculoObserveValue = PojoProperties.value("capacidadeM3").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtCapacidadeM3ObserveWidget, capacidadeM3VeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtTerceiroObserveWidget = WidgetProperties.text().observe(txtTerceiro);
		// Nested `proprietario.nome` path; a vehicle with no owner shows an empty field, as
		// `limparProprietarioVeiculo` also leaves it.
		IObservableValue<Object> proprietarioVeiculoServicegetVeiculoObserveValue = PojoProperties.value("proprietario.nome").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtTerceiroObserveWidget, proprietarioVeiculoServicegetVeiculoObserveValue, null, null);
		IObservableValue<String> observeTextTxtPlacaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPlaca);
		IObservableValue<Object> veiculoplacaVeiculoServiceObserveValue = PojoProperties.value("placa").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtPlacaObserveWidget, veiculoplacaVeiculoServiceObserveValue, null, null);
		// Check-box selection is a Boolean bound both ways to the vehicle's `todasEmpresas`
		// property.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.dataCadastro").observe(veiculoViewModel.getVeiculo());
		// Log dates use the helper converters in both directions, turning the model's dates into
		// display text and back.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetNaturezaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.dataAlteracao").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetNaturezaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text().observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text().observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text().observe(txtEmpresa);
		// The company is bound as an object with no converter, so the field shows whatever default
		// conversion the binding applies to it.
		IObservableValue<Object> empresaServicegetNaturezaObserveValue = PojoProperties.value("empresa").observe(veiculoViewModel.getVeiculo());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetNaturezaObserveValue, null, null);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The table input is an observable list over `veiculosVinculado`. ArrayContentProvider
		// treats it as a collection, so resetting the input on each rebind is what refreshes the
		// rows after add or remove.
		tableViewer.setInput(PojoProperties.list("veiculosVinculado").observe(veiculoViewModel.getVeiculo()));
		return bindingContext;
	}
}
