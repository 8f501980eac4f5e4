/*
 * Lets the user pick a bank account, an output directory and a date range, lists that account's
 * generated boletos for the period in a checkbox table, and writes a remittance file for the rows
 * the user checks. The constructors read the default account from the preferences and set the
 * starting dates. createDialogArea builds the widgets, binds the directory text, the file-sequence
 * spinner and the account text, enables the sequence spinners by bank, and loads the table when an
 * account is known. Choosing another account rebuilds the bindings and reloads the table.
 * okPressed validates, collects the checked rows, rejects a sequence already used, delegates
 * generation to BoletoGeradoViewModel and closes; cancel and window close revert entity changes
 * first.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.LoteArquivoRemessaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

import com.google.common.collect.Lists;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class GerarArquivoRemessaDialog extends VelvonorDialog {
	/**
	 * Used only to give buttons, labels, spinners and the section the forms look; it is built on
	 * the default display when the dialog object is created.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(GerarArquivoRemessaDialog.class);
	/**
	 * Supplies the next daily sequential for the chosen account and tells okPressed whether a
	 * file/daily sequence pair was already used.
	 */
	private LoteArquivoRemessaService loteService = new LoteArquivoRemessaService();

	/**
	 * Holds the last search result, which is also the viewer's input; okPressed clears it and
	 * refills it with the checked rows before generating.
	 */
	private List<BoletoGerado> listaBoletosGerados = Lists.newArrayList();

	/**
	 * Stays null when reading the preferences fails; the search button and okPressed both stop
	 * with a warning while it is null.
	 */
	private Conta contaCorrente;
	/**
	 * Diretório
	 */
	private String caminhoPadrao;

	/**
	 * Combo contendo o DateCooser para data inicial.
	 */
	private DateChooserComboAdapter dtInicial;

	/**
	 * Combo contendo o DateCooser para data final.
	 */
	private DateChooserComboAdapter dtFinal;

	/**
	 * Data inicial.
	 */
	private Date dataInicial;

	/**
	 * Data final.
	 */
	private Date dataFinal;
	/**
	 * Check-list viewer; the checked rows, not the selected ones, are what okPressed exports.
	 */
	private CheckboxTableViewer tvBoletos;
	private Text txtDiretorio;
	private Text txtContaCorrente;
	/**
	 * Bound to the account's loteAtual, so its value reaches generation through
	 * contaCorrente.getLoteAtual(); it is enabled only for SICREDI and BRADESCO.
	 */
	private Spinner spinnerSequenciaArquivo;
	/**
	 * Limited to 1 through 10; for SICREDI or BRADESCO it starts at the next daily sequential from
	 * loteService, otherwise it is disabled and reset to 1.
	 */
	private Spinner spinnerSequenciaDiariaSicredi;
	/**
	 * Replaced whenever the account changes; the old context is disposed first so no binding stays
	 * attached to the previous account.
	 */
	private DataBindingContext dataBindingContext;

	/**
	 * Constrói uma instancia <code>GerarArquivoRemessaDialog</code>.
	 */
	public GerarArquivoRemessaDialog() {
		// Only PreferenciasInvalidasException is caught here; any other failure from the
		// preference lookup leaves the constructor.
		try {
			contaCorrente = PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente();
		} catch (PreferenciasInvalidasException e) {
			log.error("Ocorreu um erro ao obter a conta corrente padrão", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao abrir a conta corrente padrão!");
		}
		// Both dates start at the current moment, time of day included, and go to the search as
		// they are until the user presses Buscar.
		dataInicial = new Date();
		dataFinal = new Date();
	}

	/**
	 * Constrói uma instancia <code>GerarArquivoRemessaDialog</code>.
	 */
	public GerarArquivoRemessaDialog(Date dtInicial, Date dtFinal) {
		try {
			contaCorrente = PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao obter a conta corrente padrão", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhuma conta corrente não foi encontrada!");
		}

		// Stored without a null check; the combos are seeded from these values, and Buscar reports
		// an error if either date read back from them is null.
		this.dataInicial = dtInicial;
		this.dataFinal = dtFinal;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTextoOk("Gerar");
		setImagemOk(ImageEnum.ICONE_RELATORIO.getImage());
		Composite container = (Composite) super.createDialogArea(parent);

		// Every row is 11 cells wide: for example, label span 2 + text span 8 + button span 1 = 11
		// for the account and directory rows.
		container.setLayout(new GridLayout(11, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblContaCorrente = new Label(container, SWT.NONE);
		lblContaCorrente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblContaCorrente.setText("Conta Corrente");

		txtContaCorrente = new Text(container, SWT.BORDER);
		txtContaCorrente.setEnabled(false);
		txtContaCorrente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

		final Button btnSelecionarContaCorrente = new Button(container, SWT.NONE);
		btnSelecionarContaCorrente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Reloads the chosen account through ContaService by its id, then rebinds before toggling
		// the spinners so the file spinner shows the new account's loteAtual. The reload uses the
		// dataInicial and dataFinal fields, which only Buscar refreshes from the combos.
		btnSelecionarContaCorrente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta selecionada = DialogHelper.openContaCorrenteSelectionDialog();
				if (selecionada != null) {
					contaCorrente = new ContaService().find(selecionada.getId());
					if (dataBindingContext != null) {
						dataBindingContext.dispose();
					}
					dataBindingContext = initDataBinding();
					ativarDesativarCampos();
					buscarBoletosGeradosPeriodo();
				}
			}
		});
		btnSelecionarContaCorrente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblDiretorio = new Label(container, SWT.NONE);
		lblDiretorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblDiretorio.setText("Diretório");

		txtDiretorio = new Text(container, SWT.BORDER);
		txtDiretorio.setEnabled(false);
		txtDiretorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));

		final Button btnSelecionarDiretorio = new Button(container, SWT.NONE);
		btnSelecionarDiretorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarDiretorio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(new Shell());
				String caminhoSelecionado = dialog.open();
				// A cancelled chooser returns null, so the earlier path is kept.
				if (StringUtils.isNotEmpty(caminhoSelecionado)) {
					// Example: choosing /tmp/out stores /tmp/out/ on a system whose separator is a
					// slash.
					caminhoPadrao = caminhoSelecionado + File.separatorChar;
					txtDiretorio.setText(caminhoPadrao);
				}
			}
		});
		btnSelecionarDiretorio.setImage(ResourceManager.getPluginImage("funcoes/folder16.png"));

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblDataInicial.setText("Data Inicial");

		// Both combos start from the dates given to the constructor.
		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER, dataInicial);

		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, dataFinal);

		Button btnBuscarBoletos = new Button(container, SWT.NONE);
		btnBuscarBoletos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the combo values into the fields; this is the only place the UI dates
				// reach the search.
				setarData();

				// A missing date is reported as an error, and a missing account as a warning that
				// stops the search.
				if (dataInicial != null && dataFinal != null) {

					if (contaCorrente == null) {
						NotifierHelper.notifyWarn("Atenção!", "Deve ser selecionada uma conta corrente!");
						return;
					}
					buscarBoletosGeradosPeriodo();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Campo data deve ser informado");
				}
			}
		});
		btnBuscarBoletos.setText("Buscar");
		btnBuscarBoletos.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarBoletos, true, true);

		Label lblSequnciaArquivo = new Label(container, SWT.NONE);
		formToolkit.adapt(lblSequnciaArquivo, true, true);
		lblSequnciaArquivo.setText("Sequência arquivo");

		spinnerSequenciaArquivo = new Spinner(container, SWT.BORDER);
		// Left at the default minimum, so its range is 0 to Integer.MAX_VALUE.
		spinnerSequenciaArquivo.setMaximum(Integer.MAX_VALUE);
		final GridData gdSpinnerSequenciaArquivo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdSpinnerSequenciaArquivo.widthHint = 50;
		spinnerSequenciaArquivo.setLayoutData(gdSpinnerSequenciaArquivo);
		formToolkit.adapt(spinnerSequenciaArquivo);
		formToolkit.paintBordersFor(spinnerSequenciaArquivo);

		Label lblSequenciaDeEnvio = new Label(container, SWT.NONE);
		lblSequenciaDeEnvio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSequenciaDeEnvio, true, true);
		lblSequenciaDeEnvio.setText("Sequência de envio diário");

		spinnerSequenciaDiariaSicredi = new Spinner(container, SWT.BORDER);
		spinnerSequenciaDiariaSicredi.setToolTipText("Informe o número da sequencia diária do arquivo. (Sicredi, Bradesco)");
		spinnerSequenciaDiariaSicredi.setMinimum(1);
		spinnerSequenciaDiariaSicredi.setMaximum(10);
		formToolkit.adapt(spinnerSequenciaDiariaSicredi);
		formToolkit.paintBordersFor(spinnerSequenciaDiariaSicredi);
		// Empty filler cell that closes the date/sequence row.
		new Label(container, SWT.NONE);

		Section sctnBoletos = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnBoletos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 11, 1));
		formToolkit.paintBordersFor(sctnBoletos);
		sctnBoletos.setText("Boletos");
		sctnBoletos.setExpanded(true);

		tvBoletos = CheckboxTableViewer.newCheckList(sctnBoletos, SWT.BORDER | SWT.MULTI);
		tvBoletos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableBoletos = tvBoletos.getTable();
		tableBoletos.setLinesVisible(true);
		tableBoletos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableBoletos);
		sctnBoletos.setClient(tableBoletos);

		// Narrow blank column with a notification icon in its header; its cells show no text.
		TableViewerColumn tvcCheck = new TableViewerColumn(tvBoletos, SWT.NONE);
		TableColumn tbcCheck = tvcCheck.getColumn();
		tbcCheck.setWidth(30);
		tvcCheck.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		tbcCheck.setText("");
		tbcCheck.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());

		TableViewerColumn tvcStatus = new TableViewerColumn(tvBoletos, SWT.NONE);

		TableColumn tableColumn = tvcStatus.getColumn();
		tableColumn.setWidth(50);
		// Ranks rows by the same rule as the status bullets: PEDIDO_DE_BAIXA gives 1,
		// ENTRADA_DE_TITULOS with no lote gives 2, and anything else gives 3. Sorting this column
		// therefore groups rows red, orange, green.
		new TableViewerColumnSorter(tvcStatus) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				if (boletoGerado.getStatus().equals(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA)) {
					return 1;
				} else if (boletoGerado.getStatus().equals(CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS) && boletoGerado.getLoteArquivoRemessa() == null) {
					return 2;
				}
				return 3;
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				if (boletoGerado.getStatus().equals(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA)) {
					return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
				} else if (boletoGerado.getStatus().equals(CodigoMovimentacaoRemessaEnum.ENTRADA_DE_TITULOS) && boletoGerado.getLoteArquivoRemessa() == null) {
					return ResourceManager.getPluginImage("ecfStatus/bullet_orange.png");
				}
				return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
			}

		});
		tableColumn.setText("Status");

		TableViewerColumn tvcID = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcID) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getId();
			}
		};
		tvcID.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				return boletoGerado.getId().toString();
			}
		});
		TableColumn tblclmnID = tvcID.getColumn();
		tblclmnID.setWidth(50);
		tblclmnID.setText("ID");

		TableViewerColumn tvcNossoNumero = new TableViewerColumn(tvBoletos, SWT.NONE);

		new TableViewerColumnSorter(tvcNossoNumero) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getNossoNumero();
			}
		};
		tvcNossoNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				return boletoGerado.getNossoNumero();
			}
		});
		TableColumn tblclmnNossoNumero = tvcNossoNumero.getColumn();
		tblclmnNossoNumero.setWidth(125);
		tblclmnNossoNumero.setText("Nosso número");

		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroDocumento) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getNumeroDocumento();
			}
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				return boletoGerado.getNumeroDocumento();
			}
		});
		TableColumn tblclmnNumeroDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNumeroDocumento.setWidth(90);
		tblclmnNumeroDocumento.setText("Número doc.");

		TableViewerColumn tvcCliFor = new TableViewerColumn(tvBoletos, SWT.NONE);

		new TableViewerColumnSorter(tvcCliFor) {
			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getCliFor().getNomePreferenciaBoleto();
			}
		};
		tvcCliFor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				return boletoGerado.getCliFor().getNomePreferenciaBoleto();
			}
		});

		TableColumn tblclmnClientefornecedor = tvcCliFor.getColumn();
		tblclmnClientefornecedor.setWidth(201);
		tblclmnClientefornecedor.setText("Cliente/Fornecedor");

		TableViewerColumn tvcLote = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcLote) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				// Sorts by the LoteArquivoRemessa object itself, which is null for boletos never
				// exported, while the label shows its lote number.
				return boletoGerado.getLoteArquivoRemessa();
			}
		};
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				/* Só existirá se já tiver gerado o arquivo de remessa */
				if (boletoGerado.getLoteArquivoRemessa() != null) {
					return boletoGerado.getLoteArquivoRemessa().getLote().toString();
				}
				return "";
			}
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setWidth(60);
		tblclmnLote.setText("Lote");

		TableViewerColumn tvcDataProcessamento = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcDataProcessamento) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getDataProcessamento();
			}
		};
		tvcDataProcessamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				// Formats with the default locale's date style; a new formatter is made for each
				// cell.
				return DateFormat.getDateInstance().format(boletoGerado.getDataProcessamento());
			}
		});
		TableColumn tblclmnDataProcessamento = tvcDataProcessamento.getColumn();
		tblclmnDataProcessamento.setWidth(125);
		tblclmnDataProcessamento.setText("Data processamento");

		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcDataVencimento) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getDataVencimento();
			}
		};
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				return DateFormat.getDateInstance().format(boletoGerado.getDataVencimento());
			}
		});
		TableColumn tblclmnDataVencimento = tvcDataVencimento.getColumn();
		tblclmnDataVencimento.setWidth(125);
		tblclmnDataVencimento.setText("Data vencimento");

		TableViewerColumn tvcValorBoleto = new TableViewerColumn(tvBoletos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorBoleto) {

			@Override
			protected Object getValue(Object o) {
				BoletoGerado boletoGerado = (BoletoGerado) o;
				return boletoGerado.getValorBoleto();
			}
		};
		tvcValorBoleto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BoletoGerado boletoGerado = (BoletoGerado) element;
				// Shown as currency in the default locale.
				return NumberFormat.getCurrencyInstance().format(boletoGerado.getValorBoleto());
			}
		});

		TableColumn tblclmnValorBoleto = tvcValorBoleto.getColumn();
		tblclmnValorBoleto.setWidth(85);
		tblclmnValorBoleto.setText("Valor boleto");

		final Button btnSelecionarTodos = new Button(sctnBoletos, SWT.CHECK);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Applies to every row in the current input; checking rows one by one does not
				// update this box.
				tvBoletos.setAllChecked(btnSelecionarTodos.getSelection());
			}
		});
		formToolkit.adapt(btnSelecionarTodos, true, true);
		sctnBoletos.setTextClient(btnSelecionarTodos);

		btnSelecionarTodos.setText("Selecionar todos");
		// Takes the title bar's background so the checkbox blends into the section header.
		btnSelecionarTodos.setBackground(sctnBoletos.getTitleBarGradientBackground());
		/* ****************
		 * Legenda START * **************
		 */
		Label lblBolaVermelha = new Label(container, SWT.NONE);
		// The legend uses the same red, orange and green meanings as the Status column bullets.
		lblBolaVermelha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBolaVermelha.setAlignment(SWT.RIGHT);
		lblBolaVermelha.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
		formToolkit.adapt(lblBolaVermelha, true, true);

		Label lblCancelado = new Label(container, SWT.NONE);
		formToolkit.adapt(lblCancelado, true, true);
		lblCancelado.setText("Cancelado");

		Label lblBolaBlue = new Label(container, SWT.NONE);
		lblBolaBlue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Despite the field name, this label shows the orange icon, which stands for pending.
		lblBolaBlue.setImage(ImageEnum.ICONE_BOLA_LARANJA.getImage());
		lblBolaBlue.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblBolaBlue, true, true);

		Label lblPendenteDeEnvio = new Label(container, SWT.NONE);
		lblPendenteDeEnvio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblPendenteDeEnvio.setText("Pendente de Envio");
		formToolkit.adapt(lblPendenteDeEnvio, true, true);

		Label lblBolaVerde = new Label(container, SWT.NONE);
		lblBolaVerde.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBolaVerde.setAlignment(SWT.RIGHT);
		lblBolaVerde.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		formToolkit.adapt(lblBolaVerde, true, true);

		Label lblGerados = new Label(container, SWT.NONE);
		formToolkit.adapt(lblGerados, true, true);
		lblGerados.setText("Remessa gerada");

		/* **************
		 * Legenda END * **************
		 */

		/* ******** Labels vazios para completar o grid **************/
		new Label(container, SWT.NONE);
		// The legend row uses 7 cells (1+1+1+2+1+1), so four empty labels finish it and eleven
		// more add one blank row below it, fifteen in all.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		// Runs after every bound widget exists; it must also run before the preferred path is
		// written into txtDiretorio, so the Modify event copies that path into caminhoPadrao too.
		dataBindingContext = initDataBinding();
		ativarDesativarCampos();

		try {
			// Only a non-empty preferred path is used, and it is taken as stored, with no
			// separator appended as the chooser does.
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().getCaminhoPadraoArquivoRemessa() != null
					&& !PreferenciaHelper.getParametroBoletoEmpresaLogada().getCaminhoPadraoArquivoRemessa().isEmpty()) {
				caminhoPadrao = PreferenciaHelper.getParametroBoletoEmpresaLogada().getCaminhoPadraoArquivoRemessa();
				txtDiretorio.setText(caminhoPadrao);
			}
		} catch (PreferenciasInvalidasException e) {
			log.error("Erro ao buscar parâmetros de boleto", e);
		}

		// Without an account the table starts empty until one is chosen.
		if (contaCorrente != null) {
			buscarBoletosGeradosPeriodo();
		}

		return container;
	}

	/**
	 * Both sequence spinners matter only for SICREDI and BRADESCO; for any other bank they are
	 * disabled and the daily value goes back to 1.
	 */
	protected void ativarDesativarCampos() {
		if (contaCorrente != null && (contaCorrente.getBancosEnum().equals(BancosEnum.SICREDI) || contaCorrente.getBancosEnum().equals(BancosEnum.BRADESCO))) {
			spinnerSequenciaArquivo.setEnabled(true);
			spinnerSequenciaDiariaSicredi.setEnabled(true);
			spinnerSequenciaDiariaSicredi.setSelection(loteService.getProximoSequencialDiario(contaCorrente));
		} else {
			spinnerSequenciaArquivo.setEnabled(false);
			spinnerSequenciaDiariaSicredi.setEnabled(false);
			spinnerSequenciaDiariaSicredi.setSelection(1);
		}
	}

	private void buscarBoletosGeradosPeriodo() {
		// Uses the date fields, not the combos, and replaces both the list and the viewer input.
		listaBoletosGerados = new BoletoGeradoService().findAllBoletosGerarRemessa(dataInicial, dataFinal, contaCorrente);
		tvBoletos.setInput(listaBoletosGerados);
		tvBoletos.refresh();
	}

	@Override
	protected Point getInitialSize() {
		// Opens at 900 by 550 pixels.
		return new Point(900, 550);
	}

	@Override
	protected void okPressed() {
		// Checks run in this order: account, directory, at least one checked row, then whether the
		// sequence pair was already used; each failure leaves the dialog open.
		if (contaCorrente == null) {
			NotifierHelper.notifyWarn("Atenção!", "Deve ser selecionada uma conta corrente!");
			return;
		}
		if (caminhoPadrao == null || caminhoPadrao.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Deve ser selecionado um diretório!");
			return;
		}

		// The search result is discarded here, so the table's rows now come only from the viewer's
		// own items.
		listaBoletosGerados.clear();

		Object[] selecionados = tvBoletos.getCheckedElements();
		for (Object e : selecionados) {
			listaBoletosGerados.add((BoletoGerado) e);
		}

		// Reached when no row is checked, even if the search did find boletos.
		if (listaBoletosGerados.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Nenhum boleto encontrado no período selecionado");
			return;
		}

		/* Verifica se já foi gerado um lote para esse sequencial diário */
		if (loteService.isLoteSequencialDiarioUtilizado(contaCorrente, spinnerSequenciaArquivo.getSelection(), spinnerSequenciaDiariaSicredi.getSelection())) {
			NotifierHelper.notifyErro("Arquivo já gerado", "Já foi gerado um arquivo de remessa para esse lote e sequencial diário");
			return;
		}

		// Only SICREDI and BRADESCO receive the daily sequential; other banks get null. The lote
		// passed is the account's loteAtual, which the file spinner writes through the binding.
		if (contaCorrente.getBancosEnum().equals(BancosEnum.SICREDI) || contaCorrente.getBancosEnum().equals(BancosEnum.BRADESCO)) {
			new BoletoGeradoViewModel().gerarArquivoRemessa(contaCorrente, listaBoletosGerados, new File(caminhoPadrao), contaCorrente.getLoteAtual(),
					spinnerSequenciaDiariaSicredi.getSelection());
		} else {
			new BoletoGeradoViewModel().gerarArquivoRemessa(contaCorrente, listaBoletosGerados, new File(caminhoPadrao), contaCorrente.getLoteAtual(), null);
		}
		// Reached only after gerarArquivoRemessa returns; any earlier validation failure keeps the
		// dialog open.
		close();

	}

	@Override
	protected void cancelPressed() {
		// okPressed does not revert, so only cancel and a window close discard pending entity
		// changes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window with its title-bar control is handled the same way as Cancel.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getTitleDialog() */
	@Override
	public String getTitleDialog() {
		return "Gerar arquivo de remessa";
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getMessageDialog() */
	@Override
	public String getMessageDialog() {
		return "Gerar arquivo de remessa";
	}

	/* (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.dialogs.VelvonorDialog#getImageDialog() */
	@Override
	public Image getImageDialog() {
		// 32-pixel icon taken from the shared image cache.
		return ImageCache.getImage("funcoes/boleto32.png");
	}

	/**
	 * Builds three two-way bindings: the directory text on each Modify with caminhoPadrao, the
	 * file spinner with loteAtual, and the disabled account text with stringBoleto. The last two
	 * observe whichever account object is current at call time, which is why the account listener
	 * rebuilds the context.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDiretorioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDiretorio);
		IObservableValue<Object> textDialogObserveValue = PojoProperties.value("caminhoPadrao").observe(this);
		bindingContext.bindValue(observeTextTxtDiretorioObserveWidget, textDialogObserveValue, null, null);
		IObservableValue<String> observeSelectionSpinnerSequenciaArquivoObserveWidget = WidgetProperties.selection().observe(spinnerSequenciaArquivo);
		IObservableValue<Object> ultimaSequenciaArquivoRemessaContaCorrenteObserveValue = PojoProperties.value("loteAtual").observe(contaCorrente);
		bindingContext.bindValue(observeSelectionSpinnerSequenciaArquivoObserveWidget, ultimaSequenciaArquivoRemessaContaCorrenteObserveValue, null, null);
		IObservableValue<String> observeTextTxtContaCorrenteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaCorrente);
		IObservableValue<Object> stringBoletoContaCorrenteObserveValue = PojoProperties.value("stringBoleto").observe(contaCorrente);
		bindingContext.bindValue(observeTextTxtContaCorrenteObserveWidget, stringBoletoContaCorrenteObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Seta os atributos data auxiliares a partir dos combos de data.
	 */
	private void setarData() {
		// Either value may be null; the Buscar listener checks for it after this call.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
}
