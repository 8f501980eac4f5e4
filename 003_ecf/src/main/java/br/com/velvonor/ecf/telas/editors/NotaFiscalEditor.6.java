package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import java.util.Arrays;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class NotaFiscalEditor extends VelvonorEditor {

	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private Text txtCfop;

	private Text txtQtde;
	private Text txtNumeracao;
	private Text txtPesoBruto;
	private Text txtPesoLiq;

	private TabFolder tabFolder;
	private Text txtDadosAdicionais;
	private DataBindingContext bindingContext;
	private Text txtRazaoSocialEmitente;
	private Text txtCnpjEmitente;
	private Text txtEnderecoEmitente;
	private Text txtBairroEmitente;
	private Text txtCidadeEmitente;
	private Text txtUfEmitente;
	private Text txtCepEmitente;
	private Text txtInscEstadualEmitente;
	private Composite compositeDadosTransporte;
	private Composite compositePrincipal;
	private Text txtPedido;
	private Text txtDataHoraSaida;
	private TabItem tbiDocumentoReferenciado;
	private TabItem tabItemExportacao;
	private Text txtChaveNfeReferenciada;
	private Text txtVendedor;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Composite compositeEmitente;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeDadosAdicionais;
	private Composite compositeVeiculo;
	private Composite compositeIcms;
	private Composite compositeIpi;
	private Composite compositeOutrosValores;
	private Composite compositeTotal;
	private Composite compositePagamento;
	private Section sctnNfProdutorRuralReferenciada;
	private Composite compositeNfeReferenciada;
	private Composite compositeNfProdutorRuralReferenciada;
	private Button btnContranotaProdutorRural;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Composite compositeFundoCombatePobreza;
	private Button btnLimparVendedor;
	private Button btnDesconto;
	private Composite compositeExportacao;
	private Text txtCnpjIntermediador;
	private Text txtIdentificadoIntermediador;
	private ComboViewer cvIndIntermed;
	private TabItem tbiInformacoesIntermediador;
	private Combo cbIndIntermed;
	private Text txtRazaoSocialLocalEnt;
	private Text txtCnpjLocalEnt;
	private Text txtInscEstLocalEnt;
	private Text txtEnderecoLocalEnt;
	private Text txtCepLocalEnt;
	private Text txtMunicipioLocalEnt;
	private Text txtUfLocalEnt;
	private Text txtTelefoneLocalEnt;
	private Text txtNumeroLocalEnt;
	private Text txtBairroLocalDesc;

	/**
	 * Builds the intermediary tab. The combo's values are the codes "0" and "1", and the label
	 * provider maps them to descriptions. Any other value shows as blank.
	 */
	private void tabInformacoesIntermediador() {
		tbiInformacoesIntermediador = new TabItem(tabFolder, SWT.NONE);
		tbiInformacoesIntermediador.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbiInformacoesIntermediador.setText("Intermediador");

		Composite compositeInforIntermediador = new Composite(tabFolder, SWT.NONE);
		tbiInformacoesIntermediador.setControl(compositeInforIntermediador);
		formToolkit.paintBordersFor(compositeInforIntermediador);
		compositeInforIntermediador.setLayout(new GridLayout(1, false));

		Section sctnInformaesDeIntermediao = formToolkit.createSection(compositeInforIntermediador, Section.TITLE_BAR);
		sctnInformaesDeIntermediao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInformaesDeIntermediao);
		sctnInformaesDeIntermediao.setText("Informa\u00E7\u00F5es de Intermedia\u00E7\u00E3o");

		Composite compositeInformacoesIntermediacao = new Composite(sctnInformaesDeIntermediao, SWT.NONE);
		formToolkit.adapt(compositeInformacoesIntermediacao);
		formToolkit.paintBordersFor(compositeInformacoesIntermediacao);
		sctnInformaesDeIntermediao.setClient(compositeInformacoesIntermediacao);
		compositeInformacoesIntermediacao.setLayout(new GridLayout(2, false));

		Label lblIndicativoDeIntermediador = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblIndicativoDeIntermediador.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIndicativoDeIntermediador, true, true);
		lblIndicativoDeIntermediador.setText("Indicativo de Intermediador");

		cvIndIntermed = new ComboViewer(compositeInformacoesIntermediacao, SWT.READ_ONLY);
		cvIndIntermed.setContentProvider(ArrayContentProvider.getInstance());
		cvIndIntermed.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("0")) {
					return "Opera\u00E7\u00E3o sem intermediador (em site ou plataforma pr\u00F3pria)";
				} else if (element.equals("1")) {
					return "Opera\u00E7\u00E3o em site ou plataforma de terceiros(intermediadores/marketplace)";
				}
				return "";
			}
		});
		cvIndIntermed.setInput(Arrays.asList("0", "1"));
		cbIndIntermed = cvIndIntermed.getCombo();
		GridData gd_cbIndIntermed = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cbIndIntermed.widthHint = 325;
		cbIndIntermed.setLayoutData(gd_cbIndIntermed);
		formToolkit.paintBordersFor(cbIndIntermed);
		// Changing the indicator re-runs the clear-and-rebind logic, so choosing "0" wipes the
		// CNPJ and identifier.
		cbIndIntermed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarCnpjIdentificadorIntermediador();
			}

		});

		Label lblCnpjDoIntermediador = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblCnpjDoIntermediador.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjDoIntermediador, true, true);
		lblCnpjDoIntermediador.setText("CNPJ do Intermediador da Transa\u00E7\u00E3o");

		// The CNPJ field takes digits only and is limited to 14 characters, the length of an
		// unformatted CNPJ.
		txtCnpjIntermediador = new NumberTextField(compositeInformacoesIntermediacao, SWT.BORDER);
		GridData gd_txtCnpjIntermediador0 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjIntermediador0.widthHint = 147;
		txtCnpjIntermediador.setLayoutData(gd_txtCnpjIntermediador0);
		formToolkit.adapt(txtCnpjIntermediador, true, true);
		txtCnpjIntermediador.setTextLimit(14);

		Label lblIdentificadorCadastradoNo = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblIdentificadorCadastradoNo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIdentificadorCadastradoNo, true, true);
		lblIdentificadorCadastradoNo.setText("Identificador cadastrado no intermediador");

		txtIdentificadoIntermediador = new Text(compositeInformacoesIntermediacao, SWT.BORDER);
		txtIdentificadoIntermediador.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(txtIdentificadoIntermediador, true, true);
	}

	/**
	 * Rebuilds the referenced-documents tab from the current view model. The old tab is disposed
	 * first so the tab never appears twice. Rural producer references are always cleared with it.
	 * Referenced access keys are cleared only when no live export tab exists, because that tab may
	 * still rely on them.
	 */
	private void ativarDesativarDocumentosReferenciados() {
		if (tbiDocumentoReferenciado != null) {
			tbiDocumentoReferenciado.dispose();
			viewModel.getNotaFiscal().setNotasProdutorRuralReferenciadas(null);
			if (tabItemExportacao == null || tabItemExportacao.isDisposed()) {
				viewModel.getNotaFiscal().setChavesAcessoReferenciadas(null);
			}
		}
		// Both complementary-note cases build the same tab; any other note type leaves it removed.
		if (viewModel.isLiberarNotaComplementarICMS()) {
			tabItemDocumentoReferenciado();
			ativarDesativarNotaProdutorRural();
		} else if (viewModel.isLiberarNotaComplementar()) {
			tabItemDocumentoReferenciado();
			ativarDesativarNotaProdutorRural();
		}
		// The layout and binding refresh run after the tab set changes, so bindings never point at
		// controls that were just disposed.
		compositePrincipal.layout(true);
		initDataBinding();
	}

	/**
	 * Recreates the intermediary tab only when the note carries the intermediary flag. The old tab
	 * is disposed first, so toggling the flag never stacks duplicate tabs.
	 */
	private void ativarDesativarInformacoesIntermediador() {
		if (tbiInformacoesIntermediador != null) {
			tbiInformacoesIntermediador.dispose();
		}
		if (viewModel.getNotaFiscal().isIdentificadorIntermediador()) {
			tabInformacoesIntermediador();
			ativarDesativarCnpjIdentificadorIntermediador();
		}
		compositePrincipal.layout(true);
		initDataBinding();
	}

	/**
	 * Indicator "0" means no intermediary, so the CNPJ and identifier are cleared from the note.
	 * The bindings are then rebuilt so the fields show the empty values. This throws if
	 * getIndIntermed() returns null.
	 */
	private void ativarDesativarCnpjIdentificadorIntermediador() {
		if (viewModel.getNotaFiscal().getIndIntermed().equals("0")) {
			viewModel.getNotaFiscal().setCnpjIntermed(null);
			viewModel.getNotaFiscal().setIdenticadorIntermed(null);
		}
		initDataBinding();
	}

	/**
	 * Expands the rural producer section only for a rural producer counter-note. The referenced
	 * NF-e key field is enabled only when it is not one. Children are disabled when it is not a
	 * counter-note, but nothing here re-enables them when it is.
	 */
	private void ativarDesativarNotaProdutorRural() {
		sctnNfProdutorRuralReferenciada.setExpanded(viewModel.getNotaFiscal().isContranotaProdutorRural());
		txtChaveNfeReferenciada.setEnabled(!viewModel.getNotaFiscal().isContranotaProdutorRural());
		for (Control c : compositeNfProdutorRuralReferenciada.getChildren()) {
			if (!viewModel.getNotaFiscal().isContranotaProdutorRural()) {
				desativar(c);
			}
		}
	}

	private void ativarDesativarCheckBoxContranota() {
		// The counter-note checkbox is enabled only when the billing type is 0.
		btnContranotaProdutorRural.setEnabled(viewModel.getNotaFiscal().getNotaFiscalId().getTipoFaturamento() == 0);
		// Writes the current flag back to itself, which lets updateTargets on the next line
		// refresh the checkbox state.
		viewModel.getNotaFiscal().setContranotaProdutorRural(viewModel.getNotaFiscal().isContranotaProdutorRural());
		bindingContext.updateTargets();
	}

	/**
	 * Locks the editor when the note's return code is in the helper's set of valid statuses. A
	 * null return code never locks it. Controls are only ever disabled here, never re-enabled, so
	 * reopening editing has to be done elsewhere.
	 */
	private void desativarCampos() {
		boolean desativar = viewModel.getNotaFiscal().getCodigoRetorno() != null && CodigoRetornoHelper.statusValidos().contains(viewModel.getNotaFiscal().getCodigoRetorno());

		for (Control c : compositeEmitente.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDestinatario.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeProdutos.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosAdicionais.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosTransporte.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeVeiculo.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeIcms.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeIpi.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeOutrosValores.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeTotal.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosAdicionais.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}

		// These composites live inside tabs that may not exist or may have been disposed when
		// their tab was rebuilt. They are checked for null and disposal before their children are
		// read.
		if (compositePagamento != null && !compositePagamento.isDisposed()) {
			for (Control c : compositePagamento.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeNfProdutorRuralReferenciada != null && !compositeNfProdutorRuralReferenciada.isDisposed()) {
			for (Control c : compositeNfProdutorRuralReferenciada.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeNfeReferenciada != null && !compositeNfeReferenciada.isDisposed()) {
			for (Control c : compositeNfeReferenciada.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeExportacao != null && !compositeExportacao.isDisposed()) {
			for (Control c : compositeExportacao.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		for (Control c : compositeFundoCombatePobreza.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		txtDadosAdicionais.setEnabled(!desativar);
		txtPedido.setEnabled(!desativar);
		btnSalvar.setEnabled(!desativar);
		txtDataHoraSaida.setEnabled(!desativar);
		txtCfop.setEnabled(!desativar);
		txtQtde.setEnabled(!desativar);
		txtNumeracao.setEnabled(!desativar);
		txtPesoBruto.setEnabled(!desativar);
		txtPesoLiq.setEnabled(!desativar);
		txtCepLocalEnt.setEnabled(!desativar);
		txtRazaoSocialLocalEnt.setEnabled(!desativar);
		txtCnpjLocalEnt.setEnabled(!desativar);
		txtInscEstLocalEnt.setEnabled(!desativar);
		txtTelefoneLocalEnt.setEnabled(!desativar);
		txtEnderecoLocalEnt.setEnabled(!desativar);
		txtMunicipioLocalEnt.setEnabled(!desativar);
		txtBairroLocalDesc.setEnabled(!desativar);
		txtNumeroLocalEnt.setEnabled(!desativar);
		// The delivery-place UF field is always disabled, whatever the lock state.
		txtUfLocalEnt.setEnabled(false);
		btnLimparVendedor.setEnabled(!desativar);
		txtVendedor.setEnabled(!desativar);
		btnDesconto.setEnabled(!desativar);
		// The price table buttons are touched only when the company uses price tables. Otherwise
		// their enabled state is left as it is.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				btnSelecionarTabPreco.setEnabled(!desativar);
				btnLimparTabPreco.setEnabled(!desativar);
			}
		}
	}

	/**
	 * A false value is a no-op, so this can only disable a control.
	 */
	private void ativarDesativarAtalhosCampos(Control c, boolean desativar) {
		if (desativar) {
			desativar(c);
		}
	}

	/**
	 * Transporter fields are filled only when a transporter is set, and vehicle fields only when
	 * both are set. The nature (CFOP) and the emitter are assumed non-null.
	 */
	private void carregarLabels() {
		atualizarCamposCliFor();
		if (viewModel.getNotaFiscal().getTransportador() != null) {
			atualizarCamposTransportadora();
			if (viewModel.getNotaFiscal().getVeiculo() != null) {
				atualizarCamposVeiculo();
			}
		}
		this.txtCfop.setText(viewModel.getNotaFiscal().getNatureza().getCodigo());
		atualizarCamposEmitente();
	}

	/**
	 * Only controls whose exact class is Text are cleared. Subclasses such as NumberTextField are
	 * skipped because of the getClass().equals check.
	 */
	protected void limparEmitente() {
		viewModel.getNotaFiscal().setEmitente(null);
		Control[] campos = this.compositeEmitente.getChildren();
		for (Control control : campos) {
			if (control.getClass().equals(Text.class)) {
				Text text = (Text) control;
				text.setText("");
			}
		}
	}

	/**
	 * The same exact-class rule applies here, so only plain Text children of the recipient
	 * composite are cleared.
	 */
	protected void limparCliente() {
		viewModel.getNotaFiscal().setDestinatario(null);
		Control[] campos = this.compositeDestinatario.getChildren();
		for (Control control : campos) {
			if (control.getClass().equals(Text.class)) {
				Text text = (Text) control;
				text.setText("");
			}
		}
	}

	/**
	 * The logged-in company becomes the emitter only when the note has none yet, so an emitter
	 * that is already set is kept.
	 */
	private void setEmitenteEmpresaLogada() {
		ClienteFornecedor emitenteLogado = EmpresaHelper.getEmpresaLogada().getCliFor();
		if (viewModel.getNotaFiscal().getEmitente() == null) {
			viewModel.getNotaFiscal().setEmitente(emitenteLogado);
		}
		atualizarCamposEmitente();
	}

	/**
	 * The emitter must be non-null and have a municipality with a state. The name falls back to
	 * the trade name when the legal name is null.
	 */
	private void atualizarCamposEmitente() {
		ClienteFornecedor emitente = viewModel.getNotaFiscal().getEmitente();
		String razaoSocial = emitente.getRazaoSocial();
		if (razaoSocial != null) {
			this.txtRazaoSocialEmitente.setText(razaoSocial);
		} else {
			this.txtRazaoSocialEmitente.setText(emitente.getNomeFantasia());
		}
		this.txtCnpjEmitente.setText(emitente.getCpfCnpj());
		this.txtEnderecoEmitente.setText(emitente.getEndereco());
		this.txtBairroEmitente.setText(emitente.getBairro());
		this.txtCepEmitente.setText(emitente.getCep());
		this.txtCidadeEmitente.setText(emitente.getMunicipio().getNome());
		this.txtUfEmitente.setText(emitente.getMunicipio().getEstado().getSigla());
		String inscricaoEstadual = emitente.getInscricaoEstadual();
		// A null state registration leaves the field's previous text in place instead of clearing
		// it.
		if (inscricaoEstadual != null) {
			this.txtInscEstadualEmitente.setText(inscricaoEstadual);
		}
	}
}
