package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.OperacaoEnum;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor for a service invoice (NFS-e/RPS). It lays out the header, issuer, service taker,
 * services, withheld taxes, totals and payments, and keeps the widgets in step with
 * NotaFiscalServicoViewModel through updateDataBind.
 */
public class NotaFiscalServicoEditor extends VelvonorEditor {

	private static Logger log = Logger.getLogger(NotaFiscalServicoEditor.class);
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtSerie;
	private Text txtCodigoVerificacao;
	private Text txtNumeroNFSe;
	private Text txtDataHoraSaida;
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtInformacaoAdicional;
	private Text txtUFEnderecoEmpresa;
	private Text txtUFEnderecoEmpresaTomador;
	private Text txtRazaoSocialEmpresaTomador;
	private Text txtCnpjTomador;
	private Text txtInscricaoEstadualTomador;
	private Text txtEnderecoTomador;
	private Text txtBairroTomador;
	private Text txtCepTomador;
	private Text txtCidadeTomador;
	private Text txtAliquotaCofins;
	private Text txtValorCofins;
	private Text txtAliquotaCsll;
	private Text txtValorCsll;
	private Text txtAliquotaInss;
	private Text txtValorInss;
	private Text txtAliquotaIrpf;
	private Text txtValorIrpf;
	private Text txtAliquotaPis;
	private Text txtValorPis;
	private Text txtAliquotaIss;
	private Text txtValorIss;
	private Text txtDescricaoImposto;
	private ComboViewer cvStatus;
	private ComboViewer cvTipotributacao;
	private Label lblTotalNFSe;
	private Label lblTotalIss;
	private Label lblTroco;
	private Label lblTotalPago;
	private Button btnImpostosRetidos;
	private Button btnIssRetido;
	private Table table;
	private TableViewer tvFormaPagamento;
	private Combo comboTipoTributacao;
	private Button btnPagamento;
	private Button btnRemoverPagto;
	private Button btnRemoverServico;
	private Button btnCliente;
	private Button btnServico;
	private Text txtNrLote;
	private Section sctnTroco;
	/**
	 * Set the first time ISS withholding is enabled, so the automatic change of taxation type
	 * happens only once.
	 */
	private boolean isAlteradoTipoTributacao = false;
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;
	private Text txtFuncionario;
	private Button btnInfCliente;
	private ComboViewer cvOperacao;
	private ComboViewer cvExigibilidadeIss;
	private Button btnIncentivadorCultural;
	private Button btnIncentivoFiscal;
	private Composite compositeServicos_1;
	/**
	 * The single item edited when services are entered one at a time.
	 */
	private ItemNotaFiscalServico itemNotaUnitaria;
	private Button btnDeducao;

	@Override
	protected void addComponents(final Composite compositeTop) {

		setTitulo("Nota Fiscal de Serviço (NFS-e)");
		setImagem(ResourceManager.getPluginImage("nfse/nfseLogo32.png"));

		compositeTop.setLayout(new GridLayout(1, false));
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(compositeTop);

		final Section sctnCabealho = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCabealho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCabealho);
		sctnCabealho.setText("Cabeçalho NFS-e");

		final Composite compositeCabecalho = new Composite(sctnCabealho, SWT.NONE);
		formToolkit.adapt(compositeCabecalho);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabealho.setClient(compositeCabecalho);
		compositeCabecalho.setLayout(new GridLayout(14, false));

		final Label lblLote = new Label(compositeCabecalho, SWT.NONE);
		lblLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLote, true, true);
		lblLote.setText("Lote");

		// Lot, series, RPS number, issue date and status are shown but cannot be edited.
		txtNrLote = new NumberTextField(compositeCabecalho, SWT.BORDER);
		txtNrLote.setEnabled(false);
		final GridData gdTxtNrLote = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNrLote.widthHint = 30;
		txtNrLote.setLayoutData(gdTxtNrLote);
		formToolkit.adapt(txtNrLote, true, true);

		final Label lblSrie = new Label(compositeCabecalho, SWT.NONE);
		lblSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSrie, true, true);
		lblSrie.setText("Série");

		txtSerie = new NumberTextField(compositeCabecalho, SWT.BORDER);
		final GridData gdTxtSerie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSerie.widthHint = 30;
		txtSerie.setLayoutData(gdTxtSerie);
		formToolkit.adapt(txtSerie, true, true);
		txtSerie.setEnabled(false);

		final Label lblNmero = new Label(compositeCabecalho, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número RPS");

		txtNumeroNFSe = new NumberTextField(compositeCabecalho, SWT.BORDER);
		txtNumeroNFSe.setEnabled(false);
		final GridData gdTxtNumeroMDFe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroMDFe.widthHint = 40;
		txtNumeroNFSe.setLayoutData(gdTxtNumeroMDFe);
		formToolkit.adapt(txtNumeroNFSe, true, true);

		final Label lblDataEHora = new Label(compositeCabecalho, SWT.NONE);
		lblDataEHora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataEHora, true, true);
		lblDataEHora.setText("Data e Hora Emissão");

		final FormattedText formattedTxtEmissao = new FormattedText(compositeCabecalho, SWT.BORDER);
		formattedTxtEmissao.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = formattedTxtEmissao.getControl();
		txtDataHoraSaida.setEnabled(false);
		final GridData gdTxtDataHoraSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraSaida.widthHint = 115;
		txtDataHoraSaida.setLayoutData(gdTxtDataHoraSaida);

		final Label lblTipoTributao = new Label(compositeCabecalho, SWT.NONE);
		lblTipoTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoTributao, true, true);
		lblTipoTributao.setText("Tipo tributação");

		cvTipotributacao = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		comboTipoTributacao = cvTipotributacao.getCombo();
		final GridData gdTomboTipoTributacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cvTipotributacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipotributacao.setInput(TipoTributacaoEnum.values());
		cvTipotributacao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoTributacaoEnum) element).getDescricao();
			}
		});
		gdTomboTipoTributacao.widthHint = 150;
		comboTipoTributacao.setLayoutData(gdTomboTipoTributacao);
		formToolkit.paintBordersFor(comboTipoTributacao);

		final Label lblStatus = new Label(compositeCabecalho, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		cvStatus = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		final Combo comboStatus = cvStatus.getCombo();
		comboStatus.setEnabled(false);
		final GridData gdComboStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(StatusNFSeRpsEnum.values());
		cvStatus.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((StatusNFSeRpsEnum) element).getDescricao();
			}
		});
		gdComboStatus.widthHint = 80;
		comboStatus.setLayoutData(gdComboStatus);
		formToolkit.paintBordersFor(comboStatus);

		// Some widgets exist only for certain municipal NFS-e standards. Fields such as
		// txtCodigoVerificacao, cvOperacao and cvExigibilidadeIss stay null for other standards,
		// so any code that touches them must check the same condition.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVERNA)) {

			final Label lblCodiVerificacao = new Label(compositeCabecalho, SWT.NONE);
			lblCodiVerificacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblCodiVerificacao, true, true);
			lblCodiVerificacao.setText("Código de Verificação");

			txtCodigoVerificacao = new Text(compositeCabecalho, SWT.BORDER);
			txtCodigoVerificacao.setEnabled(true);
			// The verification code is limited to 15 characters.
			txtCodigoVerificacao.setTextLimit(15);
			final GridData gdTxtCodigoVerificacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtCodigoVerificacao.widthHint = 120;
			txtCodigoVerificacao.setLayoutData(gdTxtCodigoVerificacao);
			formToolkit.adapt(txtCodigoVerificacao, true, true);
		}

		// Two empty labels fill grid cells so the following controls line up in the 14-column
		// header.
		new Label(compositeCabecalho, SWT.NONE);
		new Label(compositeCabecalho, SWT.NONE);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.DSF)) {
			final Label lblOperao = new Label(compositeCabecalho, SWT.NONE);
			lblOperao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblOperao, true, true);
			lblOperao.setText("Operação");

			cvOperacao = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
			final Combo comboOperacao = cvOperacao.getCombo();
			comboOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			cvOperacao.setContentProvider(ArrayContentProvider.getInstance());
			cvOperacao.setInput(OperacaoEnum.values());
			cvOperacao.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((OperacaoEnum) element).getDescricao();
				}
			});

			formToolkit.paintBordersFor(comboOperacao);

			// The first entry is selected on screen, and the model is set explicitly to
			// SEM_DEDUCAO. This keeps the note valid even if the user never touches the combo, so
			// the shown entry and the model value must stay in agreement.
			comboOperacao.select(0);
			notaFiscalViewModel.getNotaFiscalServico().setTipoOperacaoDSF(OperacaoEnum.SEM_DEDUCAO);
		}

		final Section sctnEmitente = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnEmitente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEmitente);
		sctnEmitente.setText("Emitente");

		final Composite compositeEmitente = new Composite(sctnEmitente, SWT.NONE);
		formToolkit.adapt(compositeEmitente);
		formToolkit.paintBordersFor(compositeEmitente);
		sctnEmitente.setClient(compositeEmitente);
		compositeEmitente.setLayout(new GridLayout(6, false));

		final Label lblNomerazoSocial = new Label(compositeEmitente, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocial, true, true);
		lblNomerazoSocial.setText("Nome/Razão Social");

		txtRazaoSocialEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtRazaoSocialEmpresa.setEnabled(false);
		txtRazaoSocialEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresa, true, true);

		final Label lblCnpj = new Label(compositeEmitente, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");

		txtCnpj = new Text(compositeEmitente, SWT.BORDER);
		txtCnpj.setEnabled(false);
		final GridData gdTxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpj.widthHint = 200;
		txtCnpj.setLayoutData(gdTxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);

		final Label lblInscrioEstadual = new Label(compositeEmitente, SWT.NONE);
		lblInscrioEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadual, true, true);
		lblInscrioEstadual.setText("I.E.");

		txtInscricaoEstadual = new Text(compositeEmitente, SWT.BORDER);
		txtInscricaoEstadual.setEnabled(false);
		final GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 200;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		formToolkit.adapt(txtInscricaoEstadual, true, true);

		final Label lblEndereo = new Label(compositeEmitente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeEmitente, SWT.BORDER);
		txtEndereco.setEnabled(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEndereco, true, true);

		final Label lblBairro = new Label(compositeEmitente, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeEmitente, SWT.BORDER);
		txtBairro.setEnabled(false);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBairro, true, true);

		final Label lblCep = new Label(compositeEmitente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new Text(compositeEmitente, SWT.BORDER);
		txtCep.setEnabled(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCep, true, true);

		final Label lblCidade = new Label(compositeEmitente, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeEmitente, SWT.BORDER);
		txtCidade.setEnabled(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCidade, true, true);
		txtCidade.setEnabled(false);

		final Label lblUfEmpresa = new Label(compositeEmitente, SWT.NONE);
		lblUfEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfEmpresa, true, true);
		lblUfEmpresa.setText("UF");

		txtUFEnderecoEmpresa = new Text(compositeEmitente, SWT.BORDER);
		txtUFEnderecoEmpresa.setEnabled(false);
		final GridData gdTxtUFEnderecoEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresa.widthHint = 79;
		txtUFEnderecoEmpresa.setLayoutData(gdTxtUFEnderecoEmpresa);

		final Section sctnTomador = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTomador);
		sctnTomador.setText("Tomador");

		final Composite compositeTomador = new Composite(sctnTomador, SWT.NONE);
		formToolkit.adapt(compositeTomador);
		formToolkit.paintBordersFor(compositeTomador);
		sctnTomador.setClient(compositeTomador);
		compositeTomador.setLayout(new GridLayout(7, false));

		final Label lblNomerazoSocialTomador = new Label(compositeTomador, SWT.NONE);
		lblNomerazoSocialTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomerazoSocialTomador, true, true);
		lblNomerazoSocialTomador.setText("Nome/Razão Social");

		txtRazaoSocialEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtRazaoSocialEmpresaTomador.setEnabled(false);
		txtRazaoSocialEmpresaTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRazaoSocialEmpresaTomador, true, true);

		btnInfCliente = new Button(compositeTomador, SWT.NONE);
		btnInfCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfCliente, true, true);
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfCliente.setEnabled(false);

		final Label lblCnpjTomador = new Label(compositeTomador, SWT.NONE);
		lblCnpjTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjTomador, true, true);
		lblCnpjTomador.setText("CNPJ");

		txtCnpjTomador = new Text(compositeTomador, SWT.BORDER);
		txtCnpjTomador.setEnabled(false);
		final GridData gdTxtCnpjTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCnpjTomador.widthHint = 200;
		txtCnpjTomador.setLayoutData(gdTxtCnpjTomador);
		formToolkit.adapt(txtCnpjTomador, true, true);

		final Label lblInscrioEstadualTomador = new Label(compositeTomador, SWT.NONE);
		lblInscrioEstadualTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrioEstadualTomador, true, true);
		lblInscrioEstadualTomador.setText("I.E.");

		txtInscricaoEstadualTomador = new Text(compositeTomador, SWT.BORDER);
		txtInscricaoEstadualTomador.setEnabled(false);
		final GridData gdTxtInscricaoEstadualTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadualTomador.widthHint = 200;
		txtInscricaoEstadualTomador.setLayoutData(gdTxtInscricaoEstadualTomador);
		formToolkit.adapt(txtInscricaoEstadualTomador, true, true);

		final Label lblEndereoTomador = new Label(compositeTomador, SWT.NONE);
		lblEndereoTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereoTomador, true, true);
		lblEndereoTomador.setText("Endereço");

		txtEnderecoTomador = new Text(compositeTomador, SWT.BORDER);
		txtEnderecoTomador.setEnabled(false);
		txtEnderecoTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEnderecoTomador, true, true);

		final Label lblBairroTomador = new Label(compositeTomador, SWT.NONE);
		lblBairroTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairroTomador, true, true);
		lblBairroTomador.setText("Bairro");

		txtBairroTomador = new Text(compositeTomador, SWT.BORDER);
		txtBairroTomador.setEnabled(false);
		final GridData gdTxtBairroTomador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairroTomador.widthHint = 200;
		txtBairroTomador.setLayoutData(gdTxtBairroTomador);
		formToolkit.adapt(txtBairroTomador, true, true);

		final Label lblCepTomador = new Label(compositeTomador, SWT.NONE);
		lblCepTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCepTomador, true, true);
		lblCepTomador.setText("CEP");

		txtCepTomador = new Text(compositeTomador, SWT.BORDER);
		txtCepTomador.setEnabled(false);
		txtCepTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepTomador, true, true);

		final Label lblCidadeTomador = new Label(compositeTomador, SWT.NONE);
		lblCidadeTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidadeTomador, true, true);
		lblCidadeTomador.setText("Cidade");

		txtCidadeTomador = new Text(compositeTomador, SWT.BORDER);
		txtCidadeTomador.setEnabled(false);
		txtCidadeTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtCidadeTomador, true, true);
		txtCidadeTomador.setEnabled(false);

		final Label lblUfTomador = new Label(compositeTomador, SWT.NONE);
		lblUfTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUfTomador, true, true);
		lblUfTomador.setText("UF");

		txtUFEnderecoEmpresaTomador = new Text(compositeTomador, SWT.BORDER);
		txtUFEnderecoEmpresaTomador.setEnabled(false);
		final GridData gdTxtUFEnderecoEmpresaTomador = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtUFEnderecoEmpresaTomador.widthHint = 80;
		txtUFEnderecoEmpresaTomador.setLayoutData(gdTxtUFEnderecoEmpresaTomador);

		final TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		final TabItem tbtmServios = new TabItem(tabFolder, SWT.NONE);
		tbtmServios.setImage(ResourceManager.getPluginImage("funcoes/set3-16.png"));
		tbtmServios.setText("Serviços");

		final Composite compositeServico = new Composite(tabFolder, SWT.NONE);
		tbtmServios.setControl(compositeServico);
		formToolkit.paintBordersFor(compositeServico);
		compositeServico.setLayout(new GridLayout(1, false));

		final Section sctnServicos = formToolkit.createSection(compositeServico, Section.TITLE_BAR);
		sctnServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnServicos);
		sctnServicos.setText("Serviços");

		compositeServicos_1 = new Composite(sctnServicos, SWT.NONE);
		formToolkit.adapt(compositeServicos_1);
		formToolkit.paintBordersFor(compositeServicos_1);
		sctnServicos.setClient(compositeServicos_1);
		compositeServicos_1.setLayout(new GridLayout(8, false));

		// The preference chooses between a multi-row services table and a single-service form. The
		// same flag also decides below whether the "Remover Serviço" button exists and how the
		// "Serviço" button acts, so all three places must stay in agreement.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			createTableServicos(compositeServicos_1);
		} else {
			createServicoUnitario(compositeServicos_1);
		}
		final TabItem tbtmImpostos = new TabItem(tabFolder, SWT.NONE);
		tbtmImpostos.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbtmImpostos.setText("Impostos");

		final Composite compositeImposto = new Composite(tabFolder, SWT.NONE);
		tbtmImpostos.setControl(compositeImposto);
		formToolkit.paintBordersFor(compositeImposto);
		compositeImposto.setLayout(new GridLayout(3, false));

		final Section sctnImpostosRetido = formToolkit.createSection(compositeImposto, 8448);
		sctnImpostosRetido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnImpostosRetido);
		sctnImpostosRetido.setText("Impostos retidos");

		final Composite compositeImpostoRetido = new Composite(sctnImpostosRetido, SWT.NONE);
		formToolkit.adapt(compositeImpostoRetido);
		formToolkit.paintBordersFor(compositeImpostoRetido);
		sctnImpostosRetido.setClient(compositeImpostoRetido);
		compositeImpostoRetido.setLayout(new GridLayout(3, false));

		final Section sctnCofins = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCofins);
		sctnCofins.setText("COFINS");

		final Composite compositeCofins = new Composite(sctnCofins, SWT.NONE);
		formToolkit.adapt(compositeCofins);
		formToolkit.paintBordersFor(compositeCofins);
		sctnCofins.setClient(compositeCofins);
		compositeCofins.setLayout(new GridLayout(4, false));

		final Label lblAlquotaCofins = new Label(compositeCofins, SWT.NONE);
		formToolkit.adapt(lblAlquotaCofins, true, true);
		lblAlquotaCofins.setText("Alíquota");

		txtAliquotaCofins = new MoneyTextField(compositeCofins, SWT.BORDER);
		txtAliquotaCofins.addFocusListener(new FocusAdapter() {

			// Each withheld tax has a pair of fields. Leaving the rate field recomputes the value
			// from the rate and the RPS total, and leaving the value field recomputes the rate
			// from the value and the same total. For example, a rate of 3 on a total of 1000.00
			// gives 30.00, and entering 30.00 gives back 3. Whatever these view-model methods do
			// when the total is zero applies to every pair.
			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorCofins = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaCofinsRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorCofinsRetido(valorCofins);
				updateDataBind();
			}
		});
		txtAliquotaCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaCofins, true, true);

		final Label lblValorCofins = new Label(compositeCofins, SWT.NONE);
		formToolkit.adapt(lblValorCofins, true, true);
		lblValorCofins.setText("Valor");

		txtValorCofins = new MoneyTextField(compositeCofins, SWT.BORDER);
		txtValorCofins.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaCofins = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorCofinsRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCofinsRetido(aliquotaCofins);
				updateDataBind();
			}
		});
		txtValorCofins.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorCofins, true, true);

		final Section sctnInss = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInss);
		sctnInss.setText("INSS");

		final Composite compositeInss = new Composite(sctnInss, SWT.NONE);
		formToolkit.adapt(compositeInss);
		formToolkit.paintBordersFor(compositeInss);
		sctnInss.setClient(compositeInss);
		compositeInss.setLayout(new GridLayout(4, false));

		final Label lblAlquotaInss = new Label(compositeInss, SWT.NONE);
		lblAlquotaInss.setText("Alíquota");
		formToolkit.adapt(lblAlquotaInss, true, true);

		txtAliquotaInss = new MoneyTextField(compositeInss, SWT.BORDER);
		txtAliquotaInss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorInss = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaInssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorInssRetido(valorInss);
				updateDataBind();
			}
		});
		txtAliquotaInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaInss, true, true);

		final Label lblValorInss = new Label(compositeInss, SWT.NONE);
		lblValorInss.setText("Valor");
		formToolkit.adapt(lblValorInss, true, true);

		txtValorInss = new MoneyTextField(compositeInss, SWT.BORDER);
		txtValorInss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaInss = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorInssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaInssRetido(aliquotaInss);
				updateDataBind();
			}
		});
		txtValorInss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorInss, true, true);

		final Section sctnCsll = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsll);
		sctnCsll.setText("CSLL");

		final Composite compositeCsll = new Composite(sctnCsll, SWT.NONE);
		formToolkit.adapt(compositeCsll);
		formToolkit.paintBordersFor(compositeCsll);
		sctnCsll.setClient(compositeCsll);
		compositeCsll.setLayout(new GridLayout(4, false));

		final Label lblAlquotaCsll = new Label(compositeCsll, SWT.NONE);
		lblAlquotaCsll.setText("Alíquota");
		formToolkit.adapt(lblAlquotaCsll, true, true);

		txtAliquotaCsll = new MoneyTextField(compositeCsll, SWT.BORDER);
		txtAliquotaCsll.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorCsll = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaCsllRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorCsllRetido(valorCsll);
				updateDataBind();
			}
		});
		txtAliquotaCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaCsll, true, true);

		final Label lblValorCsll = new Label(compositeCsll, SWT.NONE);
		lblValorCsll.setText("Valor");
		formToolkit.adapt(lblValorCsll, true, true);

		txtValorCsll = new MoneyTextField(compositeCsll, SWT.BORDER);
		txtValorCsll.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaCsll = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorCsllRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaCsllRetido(aliquotaCsll);
				updateDataBind();
			}
		});
		txtValorCsll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorCsll, true, true);

		final Section sctnPis = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPis);
		sctnPis.setText("PIS");

		final Composite compositePis = new Composite(sctnPis, SWT.NONE);
		formToolkit.adapt(compositePis);
		formToolkit.paintBordersFor(compositePis);
		sctnPis.setClient(compositePis);
		compositePis.setLayout(new GridLayout(4, false));

		final Label lblAlquotaPis = new Label(compositePis, SWT.NONE);
		lblAlquotaPis.setText("Alíquota");
		formToolkit.adapt(lblAlquotaPis, true, true);

		txtAliquotaPis = new MoneyTextField(compositePis, SWT.BORDER);
		txtAliquotaPis.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorPis = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaPisRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorPisRetido(valorPis);
				updateDataBind();
			}
		});
		txtAliquotaPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaPis, true, true);

		final Label lblValorPis = new Label(compositePis, SWT.NONE);
		lblValorPis.setText("Valor");
		formToolkit.adapt(lblValorPis, true, true);

		txtValorPis = new MoneyTextField(compositePis, SWT.BORDER);
		txtValorPis.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaPis = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorPisRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaPisRetido(aliquotaPis);
				updateDataBind();
			}
		});
		txtValorPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorPis, true, true);

		final Section sctnIrpf = formToolkit.createSection(compositeImpostoRetido, Section.TITLE_BAR);
		sctnIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIrpf);
		sctnIrpf.setText("IRPF");

		final Composite compositeIrpf = new Composite(sctnIrpf, SWT.NONE);
		formToolkit.adapt(compositeIrpf);
		formToolkit.paintBordersFor(compositeIrpf);
		sctnIrpf.setClient(compositeIrpf);
		compositeIrpf.setLayout(new GridLayout(4, false));

		final Label lblAlquotaIrpf = new Label(compositeIrpf, SWT.NONE);
		lblAlquotaIrpf.setText("Alíquota");
		formToolkit.adapt(lblAlquotaIrpf, true, true);

		txtAliquotaIrpf = new MoneyTextField(compositeIrpf, SWT.BORDER);
		txtAliquotaIrpf.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal valorIrpf = notaFiscalViewModel.getCalcularValorImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getAliquotaIrpfRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setValorIrpfRetido(valorIrpf);
				updateDataBind();
			}
		});
		txtAliquotaIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaIrpf, true, true);

		final Label lblValorIrpf = new Label(compositeIrpf, SWT.NONE);
		lblValorIrpf.setText("Valor");
		formToolkit.adapt(lblValorIrpf, true, true);

		txtValorIrpf = new MoneyTextField(compositeIrpf, SWT.BORDER);
		txtValorIrpf.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaIrpf = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorIrpfRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIrpfRetido(aliquotaIrpf);
				updateDataBind();
			}
		});
		txtValorIrpf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorIrpf, true, true);

		final Section sctnIss = formToolkit.createSection(compositeImpostoRetido, 8448);
		sctnIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIss);
		sctnIss.setText("ISS retido");

		btnIssRetido = new Button(sctnIss, SWT.CHECK | SWT.CENTER);
		btnIssRetido.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The net value is reset before the ISS state changes so it can be recomputed from
				// the new ISS figures.
				resetarValorLiquido();

				// The first time ISS withholding is switched on, the taxation type is forced to
				// SUSPENSO_DECISAO_JUDICIAL. The flag stops later toggles from overwriting a type
				// the user picks afterwards.
				if (btnIssRetido.getSelection() && !isAlteradoTipoTributacao) {
					notaFiscalViewModel.getNotaFiscalServico()
							.setTipoTributacao(TipoTributacaoEnum.SUSPENSO_DECISAO_JUDICIAL);
					comboTipoTributacao.getItem(0);
					isAlteradoTipoTributacao = true;
				}

				// The sequence here matters: store the withholding flag, unlock the rate field,
				// load parameters, compute the withheld ISS, then refresh the widgets. The
				// calculation reads the flag and parameters that were set just before it.
				notaFiscalViewModel.getNotaFiscalServico().setIssRetido(btnIssRetido.getSelection());
				txtAliquotaIss.setEnabled(btnIssRetido.getSelection());
				iniciarParametros();
				calcularIssRetido();
				updateDataBind();
			}
		});
		btnIssRetido.setToolTipText("Habilita/Desabilita ISS retido da NFS-e");
		btnIssRetido.setImage(ResourceManager.getPluginImage("ajuda/ajuda16.png"));
		btnIssRetido.setAlignment(SWT.LEFT);
		formToolkit.adapt(btnIssRetido, true, true);
		sctnIss.setTextClient(btnIssRetido);
		btnIssRetido.setSelection(false);

		final Composite compositeIss = new Composite(sctnIss, SWT.NONE);
		formToolkit.adapt(compositeIss);
		formToolkit.paintBordersFor(compositeIss);
		sctnIss.setClient(compositeIss);
		compositeIss.setLayout(new GridLayout(4, false));

		final Label lblAliquotaIss = new Label(compositeIss, SWT.NONE);
		lblAliquotaIss.setText("Alíquota");
		formToolkit.adapt(lblAliquotaIss, true, true);

		txtAliquotaIss = new MoneyTextField(compositeIss, SWT.BORDER);
		// The rate field starts enabled only if the loaded note already withholds ISS. After that,
		// the checkbox above keeps the two in step.
		txtAliquotaIss.setEnabled(notaFiscalViewModel.getNotaFiscalServico().isIssRetido());
		txtAliquotaIss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				// The typed rate is parsed straight from the widget instead of waiting for data
				// binding. The withheld ISS and the note total are then recalculated from it
				// before the widgets refresh.
				resetarValorLiquido();
				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(parseBigDecimal(txtAliquotaIss.getText()));
				calcularIssRetido();
				notaFiscalViewModel.getCalcularValorTotalNota(notaFiscalViewModel.getNotaFiscalServico());
				updateDataBind();
			}
		});
		txtAliquotaIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtAliquotaIss, true, true);

		final Label lblValorIss = new Label(compositeIss, SWT.NONE);
		lblValorIss.setText("Valor");
		formToolkit.adapt(lblValorIss, true, true);

		txtValorIss = new MoneyTextField(compositeIss, SWT.BORDER);
		// The ISS value is read-only and is always derived from the rate. Its focus handler runs
		// the reverse calculation, value to rate, so the two stay consistent if the field is ever
		// enabled.
		txtValorIss.setEnabled(false);
		txtValorIss.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				final BigDecimal aliquotaIss = notaFiscalViewModel.getCalcularAliquotaImpostoNota(
						notaFiscalViewModel.getNotaFiscalServico().getValorIssRetido(),
						notaFiscalViewModel.getNotaFiscalServico().getValorTotalRps());

				notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido(aliquotaIss);
				updateDataBind();
			}
		});
		txtValorIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtValorIss, true, true);

		btnImpostosRetidos = new Button(sctnImpostosRetido, SWT.CHECK);
		btnImpostosRetidos.setImage(ResourceManager.getPluginImage("ajuda/ajuda16.png"));
		btnImpostosRetidos.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is stored before the rates are applied and the taxes recalculated,
				// because both steps depend on whether withholding is on.
				notaFiscalViewModel.getNotaFiscalServico().setImpostosRetido(btnImpostosRetidos.getSelection());
				setAliquotasImpostosRetidos();
				recalcularImpostosRetidos();
			}
		});
		formToolkit.adapt(btnImpostosRetidos, true, true);
		sctnImpostosRetido.setTextClient(btnImpostosRetidos);
		btnImpostosRetidos.setToolTipText("Habilita/Desabilita campos dos impostos retidos");

		btnIncentivadorCultural = new Button(compositeImpostoRetido, SWT.CHECK);
		formToolkit.adapt(btnIncentivadorCultural, true, true);
		btnIncentivadorCultural.setText("Incentivador cultural");

		btnIncentivoFiscal = new Button(compositeImpostoRetido, SWT.CHECK);
		formToolkit.adapt(btnIncentivoFiscal, true, true);
		btnIncentivoFiscal.setText("Incentivo fiscal");
		
		new Label(compositeImpostoRetido, SWT.NONE);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVBR20)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.MARINGA)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.MAISISS)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.WEBISS)) {

			final Label lblExigibilidadeIss = new Label(compositeImposto, SWT.NONE);
			lblExigibilidadeIss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblExigibilidadeIss, true, true);
			lblExigibilidadeIss.setText("Exigibilidade ISS");

			cvExigibilidadeIss = new ComboViewer(compositeImposto, SWT.READ_ONLY);
			final Combo comboExigibilidadeIss = cvExigibilidadeIss.getCombo();
			comboExigibilidadeIss.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

			cvExigibilidadeIss.setContentProvider(ArrayContentProvider.getInstance());
			cvExigibilidadeIss.setInput(ExigibilidadeISSEnum.values());
			cvExigibilidadeIss.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((ExigibilidadeISSEnum) element).getDescricao();
				}
			});

			formToolkit.paintBordersFor(comboExigibilidadeIss);

			// As with the operation combo, the displayed default and the model default EXIGIVEL
			// are set together, so the note carries a value without any user action.
			comboExigibilidadeIss.select(0);
			notaFiscalViewModel.getNotaFiscalServico().setExigibilidadeIss(ExigibilidadeISSEnum.EXIGIVEL);
		}

		final Section sctnDescrioImposto = formToolkit.createSection(compositeImposto, Section.TITLE_BAR);

		// Under GOVBR20 the exigibility row takes the space below, so the description section
		// spans one row. Otherwise it spans two.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVBR20)) {
			sctnDescrioImposto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		} else {
			sctnDescrioImposto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2));
		}

		formToolkit.paintBordersFor(sctnDescrioImposto);
		sctnDescrioImposto.setText("Descrição Imposto");

		final Composite composite = new Composite(sctnDescrioImposto, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnDescrioImposto.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		txtDescricaoImposto = new Text(composite, SWT.BORDER | SWT.WRAP);
		final GridData gdTxtDescricaoImposto = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtDescricaoImposto.minimumWidth = 160;
		txtDescricaoImposto.setLayoutData(gdTxtDescricaoImposto);
		formToolkit.adapt(txtDescricaoImposto, true, true);
		
		
		// Empty labels complete the 3-column grid of the taxes tab.
		new Label(compositeImposto, SWT.NONE);
		new Label(compositeImposto, SWT.NONE);
		new Label(compositeImposto, SWT.NONE);

		// The additional-information tab is created only for a company in the state of São Paulo
		// whose municipality is named "Ribeirão Preto", compared without regard to case. In all
		// other cases txtInformacaoAdicional stays null.
		if (EmpresaHelper.getParametrosEmpresaLogada() != null
				&& EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo()
				&& EmpresaHelper.getParametrosEmpresaLogada().getEmpresa().getMunicipio().getNome()
				.equalsIgnoreCase("Ribeirão Preto")) {

			final TabItem tbtmInformAdicionais = new TabItem(tabFolder, SWT.NONE);
			tbtmInformAdicionais.setImage(ResourceManager.getPluginImage("funcoes/comment16.png"));
			tbtmInformAdicionais.setText("Informações adicionais");

			final Composite compositeInfAdicionais = new Composite(tabFolder, SWT.NONE);
			tbtmInformAdicionais.setControl(compositeInfAdicionais);
			formToolkit.paintBordersFor(compositeInfAdicionais);
			compositeInfAdicionais.setLayout(new GridLayout(1, false));

			final Section sctnInfAdicionais = formToolkit.createSection(compositeInfAdicionais, Section.TITLE_BAR);
			sctnInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(sctnInfAdicionais);
			sctnInfAdicionais.setText("Informações adicionais");

			final Composite compositeInfAdicional = formToolkit.createComposite(sctnInfAdicionais, SWT.NONE);
			formToolkit.paintBordersFor(compositeInfAdicional);
			sctnInfAdicionais.setClient(compositeInfAdicional);
			compositeInfAdicional.setLayout(new GridLayout(1, false));

			txtInformacaoAdicional = new Text(compositeInfAdicional, SWT.BORDER | SWT.WRAP);
			// Additional information is limited to 255 characters.
			txtInformacaoAdicional.setTextLimit(255);
			txtInformacaoAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.adapt(txtInformacaoAdicional, true, true);
		}

		final Composite compositeTotal = new Composite(compositeTop, SWT.NONE);
		compositeTotal.setLayout(new GridLayout(7, false));
		compositeTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(compositeTotal);
		formToolkit.paintBordersFor(compositeTotal);

		final Section sctnTotalNFSe = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalNFSe.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalNFSe);
		sctnTotalNFSe.setText("TOTAL LÍQUIDO NFS-E");

		final Composite compositeTotalNFSe = formToolkit.createComposite(sctnTotalNFSe, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalNFSe);
		sctnTotalNFSe.setClient(compositeTotalNFSe);
		compositeTotalNFSe.setLayout(new GridLayout(1, false));

		lblTotalNFSe = new Label(compositeTotalNFSe, SWT.NONE);
		final GridData gdLblTotalNFSe = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblTotalNFSe.widthHint = 140;
		// The bold font is requested a second time from the current font, so the label ends up
		// bold whatever the first lookup returned.
		lblTotalNFSe.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalNFSe.setFont(SWTResourceManager.getBoldFont(lblTotalNFSe.getFont()));
		lblTotalNFSe.setLayoutData(gdLblTotalNFSe);
		formToolkit.adapt(lblTotalNFSe, true, true);

		final Section sctnTotalIss = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalIss.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		sctnTotalIss.setText("TOTAL ISS");
		formToolkit.paintBordersFor(sctnTotalIss);

		final Composite compositeTotalISS = new Composite(sctnTotalIss, SWT.NONE);
		formToolkit.adapt(compositeTotalISS);
		formToolkit.paintBordersFor(compositeTotalISS);
		sctnTotalIss.setClient(compositeTotalISS);
		compositeTotalISS.setLayout(new GridLayout(1, false));

		lblTotalIss = new Label(compositeTotalISS, SWT.NONE);
		final GridData gdLblTotalIss = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdLblTotalIss.widthHint = 140;
		lblTotalIss.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalIss.setFont(SWTResourceManager.getBoldFont(lblTotalIss.getFont()));
		lblTotalIss.setLayoutData(gdLblTotalIss);
		formToolkit.adapt(lblTotalIss, true, true);

		sctnTroco = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		final Composite compositeTroco = new Composite(sctnTroco, SWT.NONE);
		formToolkit.adapt(compositeTroco);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(1, false));

		lblTroco = new Label(compositeTroco, SWT.NONE);
		final GridData gdLabel = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLabel.widthHint = 140;
		lblTroco.setLayoutData(gdLabel);
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);

		final Section sctnTotalPago = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("TOTAL PAGO");

		final Composite compositeTotalPago = new Composite(sctnTotalPago, SWT.NONE);
		formToolkit.adapt(compositeTotalPago);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(1, false));

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		final GridData gdLblTotalPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblTotalPago.widthHint = 140;
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalPago.setLayoutData(gdLblTotalPago);
		formToolkit.adapt(lblTotalPago, true, true);

		final Section sctnPagamento = formToolkit.createSection(compositeTotal, Section.TITLE_BAR);
		sctnPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true, 2, 2));
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("PAGAMENTOS");

		final Composite compositePag = new Composite(sctnPagamento, SWT.NONE);
		formToolkit.adapt(compositePag);
		formToolkit.paintBordersFor(compositePag);
		sctnPagamento.setClient(compositePag);
		compositePag.setLayout(new GridLayout(1, false));

		tvFormaPagamento = new TableViewer(compositePag, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvFormaPagamento.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(table);

		final TableViewerColumn tvcForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				// A foreign-currency payment is marked with " ($)" after the form's short
				// description.
				return new StringBuilder().append(pagamento.getForma().getDescricaoAbreviada())
						.append(pagamento.getMoedaEstrangeira() != null ? " ($)" : "").toString();
			}

			@Override
			public Image getImage(Object element) {
				FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(pagamento.getForma());
			}
		});
		TableColumn tableColumn = tvcForma.getColumn();
		tableColumn.setWidth(100);

		final TableViewerColumn tvcValorForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		tvcValorForma.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				FormaPagamentoNFS pagamento = (FormaPagamentoNFS) element;
				// The paid value is formatted with the default locale's currency format.
				return DecimalFormat.getCurrencyInstance().format(pagamento.getValorPago());
			}
		});
		TableColumn tableColumnForma = tvcValorForma.getColumn();
		tableColumnForma.setWidth(100);

		final Label lblLogo = new Label(compositeTotal, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 2));
		lblLogo.setImage(ImageHelper.getLogoPDV());
		formToolkit.adapt(lblLogo, true, true);

		final Menu menuForma = new Menu(table);
		table.setMenu(menuForma);

		final MenuItem mntmRemoverForma = new MenuItem(menuForma, SWT.NONE);
		mntmRemoverForma.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final FormaPagamentoNFS formaPagamento = (FormaPagamentoNFS) SelectionHelper
						.getObject(tvFormaPagamento.getSelection());
				// Nothing is done when no row is selected.
				if (formaPagamento == null) {
					return;
				}

				// A payment is removed only while the note can still be edited and has payments.
				// The toolbar action below applies the same rule.
				if (!(notaFiscalViewModel.getNotaLiberadaEdicao()
						&& !notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().isEmpty())) {
					return;
				}

				removerFormaPagamentoAtalho(formaPagamento);
			}
		});
		mntmRemoverForma.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverForma.setText("Remover");

		final Section sctnFuncionario = formToolkit.createSection(compositeTotal,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFuncionario);
		sctnFuncionario.setText("Funcionario");
		sctnFuncionario.setExpanded(true);

		final Composite compositeFuncionario = formToolkit.createComposite(sctnFuncionario, SWT.NONE);
		formToolkit.paintBordersFor(compositeFuncionario);
		sctnFuncionario.setClient(compositeFuncionario);
		compositeFuncionario.setLayout(new GridLayout(4, false));

		final Label lblFuncionario = new Label(compositeFuncionario, SWT.NONE);
		lblFuncionario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFuncionario, true, true);
		lblFuncionario.setText("Funcionário");

		txtFuncionario = new Text(compositeFuncionario, SWT.BORDER);
		txtFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFuncionario, true, true);
		txtFuncionario.setEnabled(false);

		final Button btnSelecionarFuncionario = new Button(compositeFuncionario, SWT.NONE);
		btnSelecionarFuncionario.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog was cancelled, and the current employee is kept.
				final Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					notaFiscalViewModel.getNotaFiscalServico().setFuncionario(funcionario);
					txtFuncionario.setText(funcionario.getCodigoNome());
				}
			}
		});
		formToolkit.adapt(btnSelecionarFuncionario, true, true);
		btnSelecionarFuncionario.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		final Button btnLimparFuncionario = new Button(compositeFuncionario, SWT.NONE);
		btnLimparFuncionario.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing removes the employee from the note as well as the text shown.
				notaFiscalViewModel.getNotaFiscalServico().setFuncionario(null);
				txtFuncionario.setText("");
			}
		});
		formToolkit.adapt(btnLimparFuncionario, true, true);
		btnLimparFuncionario.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Each toolbar action shows its function key in its label.
		btnCliente = addBotao("Tomador | F8", new Action() {

			@Override
			public void run() {
				adicionarTomadorNotaFiscal();
				updateDataBind();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		btnPagamento = addBotao("Pagamento | F7", new Action() {

			@Override
			public void run() {
				abrirFormaPagamento();
			}
		}, "assets/venda/money32.png", true);

		btnServico = addBotao("Serviço | F5", new Action() {

			@Override
			public void run() {

				try {
					// In table mode each press appends a new item and recalculates the withheld
					// ISS. In single-service mode the one existing item is changed instead.
					if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
						adicionarItemNota(
								itemNotaViewModel.getNovoItemNotaFiscalServico(notaFiscalViewModel.getNotaFiscalServico()));
						calcularIssRetido();
					} else {
						changeServicoItemUnitario();
					}
					updateDataBind();
				} catch (final ParametrosImpostosNFSeException e) {
					log.error(e);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao adicionar o serviço", e);
				}
			}
		}, "assets/funcoes/tools-32.png", true);

		btnRemoverPagto = addBotao("Remover Pagto | F4", new Action() {

			@Override
			public void run() {
				final FormaPagamentoNFS formaPagamento = DialogHelper
						.openSelecaoFormaPagamento(notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos());
				// Cancelling the selection dialog removes nothing.
				if (formaPagamento == null) {
					return;
				}

				if (!(notaFiscalViewModel.getNotaLiberadaEdicao()
						&& !notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos().isEmpty())) {
					return;
				}
				removerFormaPagamentoAtalho(formaPagamento);
			}
		}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);

		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			btnRemoverServico = addBotao("Remover Serviço | F3", new Action() {
				@Override
				public void run() {
					// With no services there is nothing to choose, so the dialog is not opened.
					if (notaFiscalViewModel.getNotaFiscalServico().getItensServico().isEmpty()) {
						return;
					}

					final ItemNotaFiscalServico itemServico = (ItemNotaFiscalServico) DialogHelper
							.openItemServicoSelectionDialog(notaFiscalViewModel.getNotaFiscalServico().getItensServico());
					if (itemServico == null) {
						return;
					}
					removerItemNota(itemServico);
				}
			}, "assets/funcoes/cancelar32.png", true);
		}

		// In single-service mode the editor always works on one item, itemNotaUnitaria. A saved
		// note (non-null id) is read from its first item, so it must already have at least one. A
		// new note reuses its first item if there is one; otherwise a fresh item is created, given
		// the preferred default service and added to the note.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {

			if (notaFiscalViewModel.getNotaFiscalServico().getId() != null) {
				itemNotaUnitaria = (ItemNotaFiscalServico) notaFiscalViewModel.getNotaFiscalServico().getItensServico().get(0);
			} else {
				try {
					if (notaFiscalViewModel.getNotaFiscalServico().getItensServico().size() > 0) {
						this.itemNotaUnitaria = (ItemNotaFiscalServico) notaFiscalViewModel.getNotaFiscalServico().getItensServico().get(0);
					} else {
						itemNotaUnitaria = itemNotaViewModel
								.getNovoItemNotaFiscalServico(notaFiscalViewModel.getNotaFiscalServico());
						itemNotaUnitaria.setServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getServicoPadrao());
						notaFiscalViewModel.getNotaFiscalServico().getItensServico().add(itemNotaUnitaria);

						// The first CNAE of the company parameters becomes the note's CNAE code.
						// This happens only when a new item is created here, and a null first
						// entry is skipped.
						final List<CNAE> cnaes = EmpresaHelper.getParametrosEmpresaLogada().getCnaes();
						if (!cnaes.isEmpty() && cnaes.get(0) != null) {
							notaFiscalViewModel.getNotaFiscalServico().setCodigoCnae(cnaes.get(0).getCodigo());
						}
						// The item takes the service's own rate only when one is set, so a null
						// service rate leaves the item's rate unchanged.
						if (itemNotaUnitaria.getServico().getAliquota() != null) {
							itemNotaUnitaria.setAliquota(itemNotaUnitaria.getServico().getAliquota());
						}
					}
				} catch (final ParametrosImpostosNFSeException e1) {
					log.error(e1.getMessage());
				}
			}
			btnDeducao.setSelection(itemNotaUnitaria.getDeducaoIss());
		}
		// Pushes the note's values into the widgets once all of them exist. Any earlier call could
		// reach fields that are still null.
		updateDataBind();
	}

}
