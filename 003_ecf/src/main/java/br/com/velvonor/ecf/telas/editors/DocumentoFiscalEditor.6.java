package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TransportadorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.ClasseConsumoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaFreteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.GrupoTensaoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoAssinanteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoLigacaoEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.editors.editorsInput.DocumentoFiscalEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.List;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DocumentoFiscalEditor extends VelvonorEditor {

	/**
	 * The toolkit is tied to the default Display, so the editor must be created on the UI thread
	 * of that display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	private Composite compositeVolumes;

	private ComboViewer cvClasseDeConsumo;

	private ComboViewer cvTipoLigacao;
	private ComboViewer cvTipoAssinante;
	private ComboViewer cvGrupoTensao;
	private TabFolder tabFolder;
	private TabItem tbtmEnergiaConsumo;
	private Text txtVlFornecidoConsumoServico;
	private Text txtVlSobreTerceiros;
	private Text txtVlDespesasAcessoriasEner;
	private Text txtVlNTribICMS;
	private Button btnSelectTransportador;
	private Button btnRemoverTransport;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;
	private Composite compositeDadosGeraisEner;

	/**
	 * Builds the "Energia/Consumo" tab and assigns the money fields and enum combos kept as
	 * fields. It must run after tabFolder exists and after init has given the view model a
	 * document, because the consumption-class list reads that document.
	 */
	private void tabItemEnergiaConsumo() {
		tbtmEnergiaConsumo = new TabItem(tabFolder, SWT.NONE);
		tbtmEnergiaConsumo.setText("Energia/Consumo");

		Composite compositeEnergiaConsumo = new Composite(tabFolder, SWT.NONE);
		tbtmEnergiaConsumo.setControl(compositeEnergiaConsumo);
		formToolkit.paintBordersFor(compositeEnergiaConsumo);
		compositeEnergiaConsumo.setLayout(new GridLayout(1, false));

		Section sctnFornecimentoConsumo = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnFornecimentoConsumo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFornecimentoConsumo);
		sctnFornecimentoConsumo.setText("Valores");
		sctnFornecimentoConsumo.setExpanded(true);

		compositeDadosGeraisEner = formToolkit.createComposite(sctnFornecimentoConsumo, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGeraisEner);
		sctnFornecimentoConsumo.setClient(compositeDadosGeraisEner);
		compositeDadosGeraisEner.setLayout(new GridLayout(2, false));

		Label lblVlTotalEnergiaConsumo = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlTotalEnergiaConsumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalEnergiaConsumo, true, true);
		lblVlTotalEnergiaConsumo.setText("Valor Fornecido/Consumo/Serviço");
		// MoneyTextField is stored in a Text field. Callers that need money-specific behaviour
		// must cast it back.
		txtVlFornecidoConsumoServico = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		GridData gd_txtVlFornecidoConsumoServico = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_txtVlFornecidoConsumoServico.widthHint = 146;
		txtVlFornecidoConsumoServico.setLayoutData(gd_txtVlFornecidoConsumoServico);
		formToolkit.adapt(txtVlFornecidoConsumoServico, true, true);

		Label lblVlSobreTerceiros = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlSobreTerceiros.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlSobreTerceiros, true, true);
		lblVlSobreTerceiros.setText("Valor sobre terceiros");
		txtVlSobreTerceiros = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlSobreTerceiros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlSobreTerceiros, true, true);

		Label lblVlDespesasAcessorias = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlDespesasAcessorias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlDespesasAcessorias, true, true);
		lblVlDespesasAcessorias.setText("Valor despesas acessórias");
		txtVlDespesasAcessoriasEner = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlDespesasAcessoriasEner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlDespesasAcessoriasEner, true, true);

		Label lblVlDoServicoNaoTributadoICMS = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlDoServicoNaoTributadoICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlDoServicoNaoTributadoICMS, true, true);
		lblVlDoServicoNaoTributadoICMS.setText("Valor do serviço não tributado por ICMS");
		txtVlNTribICMS = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlNTribICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlNTribICMS, true, true);

		Section sctnEnergiaAgua = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnEnergiaAgua.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnEnergiaAgua);
		sctnEnergiaAgua.setText("Energia/Água");

		Composite compositeEnergiaAgua = new Composite(sctnEnergiaAgua, SWT.NONE);
		formToolkit.adapt(compositeEnergiaAgua);
		formToolkit.paintBordersFor(compositeEnergiaAgua);
		sctnEnergiaAgua.setClient(compositeEnergiaAgua);
		compositeEnergiaAgua.setLayout(new GridLayout(2, false));

		Label lblClasseConsumo = new Label(compositeEnergiaAgua, SWT.NONE);
		lblClasseConsumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblClasseConsumo, true, true);
		lblClasseConsumo.setText("Classe de consumo");
		cvClasseDeConsumo = new ComboViewer(compositeEnergiaAgua, SWT.READ_ONLY);
		cvClasseDeConsumo.setLabelProvider(new LabelProvider() {
			// The toString of each enum is the text shown in the combo, so renaming that output
			// changes what the user sees. The same applies to the other enum combos below.
			public String getText(Object element) {
				return super.getText(((ClasseConsumoEnum) element).toString());
			}
		});
		cvClasseDeConsumo.setContentProvider(ArrayContentProvider.getInstance());
		// The consumption classes offered depend on the document species read once, when the tab
		// is built. Water notes list only water classes and electric-energy notes only energy
		// classes; any other species lists every value. A later species change does not refill
		// this combo. This throws if getEspecie() is null, so a new DocumentoFiscal must come with
		// a species set.
		cvClasseDeConsumo.setInput(viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAGUA)
				? ClasseConsumoEnum.getConsumosAgua()
						: viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA)
							? ClasseConsumoEnum.getConsumosEnergia(): ClasseConsumoEnum.values());
		Combo comboClaseDeConsumo = cvClasseDeConsumo.getCombo();
		comboClaseDeConsumo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboClaseDeConsumo);

		Section sctnEnergia = formToolkit.createSection(compositeEnergiaAgua,
				Section.TITLE_BAR);
		sctnEnergia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnEnergia);
		sctnEnergia.setText("Energia");

		Composite compositeEnergia = new Composite(sctnEnergia, SWT.NONE);
		formToolkit.adapt(compositeEnergia);
		formToolkit.paintBordersFor(compositeEnergia);
		sctnEnergia.setClient(compositeEnergia);
		compositeEnergia.setLayout(new GridLayout(2, false));

		Label lblTipoLigacao = new Label(compositeEnergia, SWT.NONE);
		lblTipoLigacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoLigacao, true, true);
		lblTipoLigacao.setText("Tipo de ligação");

		cvTipoLigacao = new ComboViewer(compositeEnergia, SWT.READ_ONLY);
		cvTipoLigacao.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return super.getText(((TipoLigacaoEnum) element).toString());
			}
		});
		cvTipoLigacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoLigacao.setInput(TipoLigacaoEnum.values());
		Combo comboTipoLigacao = cvTipoLigacao.getCombo();
		comboTipoLigacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoLigacao);

		Label lblGrupoTensao = new Label(compositeEnergia, SWT.NONE);
		lblGrupoTensao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblGrupoTensao, true, true);
		lblGrupoTensao.setText("Grupo de tensão");

		cvGrupoTensao = new ComboViewer(compositeEnergia, SWT.READ_ONLY);
		cvGrupoTensao.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return super.getText(((GrupoTensaoEnum) element).toString());
			}
		});
		cvGrupoTensao.setContentProvider(ArrayContentProvider.getInstance());
		cvGrupoTensao.setInput(GrupoTensaoEnum.values());
		Combo comboGrupoTensao = cvGrupoTensao.getCombo();
		comboGrupoTensao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboGrupoTensao);

		Section sctnComunicacao = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnComunicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComunicacao);
		sctnComunicacao.setText("Comunicação");
		sctnComunicacao.setExpanded(true);

		Composite compositeComunicacao = new Composite(sctnComunicacao, SWT.NONE);
		formToolkit.adapt(compositeComunicacao);
		formToolkit.paintBordersFor(compositeComunicacao);
		sctnComunicacao.setClient(compositeComunicacao);
		compositeComunicacao.setLayout(new GridLayout(2, false));

		Label lblTipoDoAssinante = new Label(compositeComunicacao, SWT.NONE);
		lblTipoDoAssinante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoAssinante, true, true);
		lblTipoDoAssinante.setText("Tipo do assinante");

		cvTipoAssinante = new ComboViewer(compositeComunicacao, SWT.READ_ONLY);
		cvTipoAssinante.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return super.getText(((TipoAssinanteEnum) element).toString());
			}
		});
		cvTipoAssinante.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoAssinante.setInput(TipoAssinanteEnum.values());
		Combo comboTipoAssinante = cvTipoAssinante.getCombo();
		comboTipoAssinante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoAssinante);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		// The input must be a DocumentoFiscalEditorInput, otherwise the cast throws
		// ClassCastException. A document with an id is reloaded through the view model, so the
		// editor works on the stored state rather than on the instance inside the input. A missing
		// document or a missing id starts a new, empty DocumentoFiscal.
		DocumentoFiscalEditorInput doc = ((DocumentoFiscalEditorInput) input);
		if (doc.getDocumentoFiscal() != null && doc.getDocumentoFiscal().getId() != null) {
			viewModel.setDocumentoFiscal(viewModel.find(((DocumentoFiscalEditorInput) input).getDocumentoFiscal().getId()));
		} else {
			viewModel.setDocumentoFiscal(new DocumentoFiscal());
		}
		// The site and input are set only after the document is resolved, so a failed lookup
		// leaves the part uninitialised.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}

	/**
	 * Returns the vehicle picked from every registered vehicle, or null when the dialog is
	 * cancelled or closed. Only the first selected element is used.
	 */
	private Veiculo selecionarVeiculo() {
		List<Veiculo> veiculos = new TransportadorService().findAllVeiculos();
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {

			@Override
			public String getText(Object element) {
				Veiculo vei = (Veiculo) element;
				// String.valueOf keeps a null plate as the text "null" instead of throwing. A null
				// ANTT code is appended the same way, for example "ABC1234 - null".
				return new StringBuilder(String.valueOf(vei.getPlaca())).append(" - ").append(vei.getCodigoAntt()).toString();
			}

		});
		element.setElements(veiculos.toArray());
		element.setMessage("Selecione um veículo");
		element.setTitle("Veiculos cadastrados");
		if (element.open() == Window.OK) {
			return (Veiculo) element.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Enables or locks the transport controls according to the freight mode of the current
	 * document.
	 */
	private void bloquearCamposTransporte() {
		// With "sem frete" the transport data is not just locked but wiped: the vehicle is set to
		// null and the carrier data is cleared before the view is refreshed. Switching back to
		// another freight mode only re-enables the controls and never restores what was erased.
		// This throws if getFormaFrete() returns null, and it needs the transport buttons and
		// compositeVolumes to have been created first.
		if (viewModel.getDocumentoFiscal().getFormaFrete().equals(FormaFreteEnum.SEMFRETE)) {
			btnSelectTransportador.setEnabled(false);
			btnRemoverTransport.setEnabled(false);
			btnRemoverVeiculo.setEnabled(false);
			btnSelecionarVeiculo.setEnabled(false);
			// The vehicle is nulled on the model before atualizarVeiculo runs, so the refresh
			// shows the empty state instead of the old vehicle.
			viewModel.getDocumentoFiscal().setVeiculo(null);
			limparDadosTransportador();
			atualizarVeiculo();
			// Only the Volumes fields are touched, and they are matched by exact runtime class,
			// not instanceof. A Text subclass other than MoneyTextField, or a ComboViewer-backed
			// Combo wrapped in another widget, is skipped. Text and MoneyTextField are cleared as
			// well as disabled, while Combo keeps its selection.
			for(Control control : compositeVolumes.getChildren()){
			   if(control.getClass().equals(Text.class)){
				   ((Text) control).setEnabled(false);
				   ((Text) control).setText("");
			   }
			   if(control.getClass().equals(MoneyTextField.class)){
				   ((MoneyTextField) control).setEnabled(false);
				   ((MoneyTextField) control).setText("");
			   }
			   if(control.getClass().equals(Combo.class)){
				   ((Combo) control).setEnabled(false);
			   }
			}
		} else {
			btnSelectTransportador.setEnabled(true);
			btnRemoverTransport.setEnabled(true);
			btnRemoverVeiculo.setEnabled(true);
			btnSelecionarVeiculo.setEnabled(true);
			for(Control control : compositeVolumes.getChildren()){
			   if(control.getClass().equals(Text.class)){
				   ((Text) control).setEnabled(true);
			   }
			   if(control.getClass().equals(MoneyTextField.class)){
				   ((MoneyTextField) control).setEnabled(true);
			   }
			   if(control.getClass().equals(Combo.class)){
				   ((Combo) control).setEnabled(true);
			   }
			}
		}
	}

}
