package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A VelvonorDialog subclass that supplies its own content area, initial size, title, message and
 * image. While the dialog is open, its state lives in the widgets. On OK it is copied into the
 * boolean, date, model and list fields read by the getters.
 */
public class ParametrosVendasFormaPagamentoDialog extends VelvonorDialog {
	private Text txtVendedor;
	private Text txtMaquina;
	/**
	 * Written only by the seller search and clear buttons. It is null until a seller is picked and
	 * again after clearing.
	 */
	private Funcionario funcionario = null;
	/**
	 * Written by the card machine search and clear buttons. It stays null until a machine is
	 * chosen.
	 */
	private MaquinaCartao maquina = null;
	/**
	 * Written by the client search and clear buttons, or through setCliente. It stays null when no
	 * client is chosen.
	 */
	private ClienteFornecedor cliente = null;
	/**
	 * Written by the card brand search and clear buttons. It stays null until a brand is picked.
	 */
	private BandeiraCartaoEnum bandeira = null;
	/**
	 * Set by the model combo's listener on user changes and again in okPressed. The combo's
	 * initial select(0) runs before that listener is attached, so this field is null until one of
	 * those two paths runs.
	 */
	private TipoImpressoraEnum modeloRelatorio;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	/**
	 * Both dates are copied from the date choosers only in setarData, which okPressed calls first.
	 * Before OK they are null.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * One toolkit on the default display creates the sections and composites and adapts plain
	 * widgets to the form look. Every section in the dialog goes through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnAuxiliarDeVenda;
	private Button btnNotaFiscalConsumidor;
	private Button btnNotaFiscal;
	private Button btnAuxiliarServico;
	private Button btnNotaFiscalServico;
	private Button btnSat;
	private Button btnTodos;
	private Button btnRbTipoDoc;
	private Button btnRbVendendor;
	/**
	 * These flags are a snapshot of the origin checkboxes and grouping radios, taken in okPressed.
	 * Until then they keep their default false unless a setter is called.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean notaFiscalServico;
	private boolean auxiliarServico;
	private boolean tipoDocumento;
	private boolean vendedor;
	private boolean trocaDevolucao;
	private Text txtCliente;
	private Text txtBandeira;
	/**
	 * Filled by addFormasPagamento during okPressed with one enum per checked payment box.
	 * setFormas can replace the list object.
	 */
	private List<FormaPagamentoEnum> formas = new ArrayList<>();
	/**
	 * Backing list for tvEmpresas. The viewer's input is this same object, so an add or remove
	 * followed by tvEmpresas.refresh() is enough to update the table.
	 */
	private List<Empresa> empresas = new ArrayList<>();
	private TableViewer tvEmpresas;
	private Button btnTodasFormas;
	private Button btnCartoDeCredito;
	private Button btnCheque;
	private Button btnOutros;
	private Button btnCrditoCliente;
	private Button btnDinheiro;
	private Button btnCartoDeDebito;
	private Button btnValeRefeicao;
	private Button btnDuplicata;
	private Button btnCrediario;
	private Button btnVale;
	private Button btnValeAlimentacao;
	private Button btnBoleto;
	private Button btnTrocaDevolucao;
	private Button btnDetalhado;
	private Button btnResumido;
	/**
	 * True when the "Detalhado" radio was selected at the moment OK was pressed.
	 */
	private boolean analitico;
	private ComboViewer cvModeloRelatorio;
	private Section sectionAgrupar;
	private Section sctnVendedorCliente;
	private Section sctnMaquinaCartao;
	/**
	 * Written by the instalment checkbox listener as the user toggles it. okPressed does not
	 * snapshot it.
	 */
	private boolean parcelamento;
	/**
	 * Written only by the spinner's selection listener. It keeps the int default 0 until the
	 * spinner value is changed by the user.
	 */
	private int parcelas;
	private Spinner spinnerParcelas;
	private Button btnPix;
	/**
	 * Builds everything under the area returned by the superclass in a three-column grid, where
	 * each row's sections add up to three columns. Several listeners refer to fields assigned
	 * further down, such as sectionAgrupar or btnPix. That works because listeners only run on
	 * user events after this method has finished. The method ends by seeding the company list
	 * through getEmpresas.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass returns the dialog's area as a Composite, and the new container is added
		// as its child.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Row spans: Período 2 + Tipo impressão 1, Origem 3, Formas 3, Agrupar 2 + Modelo 1,
		// Cliente/Vendedor 2 + Parcelamento 1, Maquina 3, Empresas 3. Changing the column count
		// means revisiting every section's horizontal span.
		container.setLayout(new GridLayout(3, false));
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The height hint asks the layout for 540 pixels for the whole form. The shell itself is
		// sized by getInitialSize.
		gd_container.heightHint = 540;
		container.setLayoutData(gd_container);
		
		// Spans two of the three grid columns so that "Tipo impressão" fits beside it on the same
		// row.
		Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		formToolkit.paintBordersFor(sctnDialog);
		
		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns are used exactly once: label 1 + start chooser 5 + label 1 + end chooser
		// 1.
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		// Its value is read only in setarData. A null value there makes okPressed stop with
		// "Informe o período".
		dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		// Gets no layout data, so it occupies the single remaining cell of the eight-column row
		// with default alignment.
		dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnModeloImpressora = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnModeloImpressora.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnModeloImpressora.setText("Tipo impressão");
		formToolkit.paintBordersFor(sctnModeloImpressora);
		
		Composite compositeModeloImpressora = formToolkit.createComposite(sctnModeloImpressora, SWT.NONE);
		sctnModeloImpressora.setClient(compositeModeloImpressora);
		formToolkit.paintBordersFor(compositeModeloImpressora);
		compositeModeloImpressora.setLayout(new GridLayout(2, false));
		
		Label lblModelo = new Label(compositeModeloImpressora, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		
		// Read-only, so the user can only choose among the enum values given as input.
		cvModeloRelatorio = new ComboViewer(compositeModeloImpressora, SWT.READ_ONLY);
		Combo comboModeloRelatorio = cvModeloRelatorio.getCombo();
		comboModeloRelatorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		cvModeloRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		// ArrayContentProvider turns the array or collection returned by getTipoImpressaoSEM58mm
		// into the combo entries.
		cvModeloRelatorio.setInput(TipoImpressoraEnum.getTipoImpressaoSEM58mm());
		// A programmatic select on an SWT combo does not fire selection events, and no listener is
		// attached yet anyway. The first entry is shown, but modeloRelatorio is not written here.
		comboModeloRelatorio.select(0);
		// Each entry's label is the enum's getImpressora text.
		cvModeloRelatorio.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		// On each user change, stores the chosen model and enables the Agrupar and
		// Cliente/Vendedor sections only when isFolhaA4 says the model is A4. Picking a non-A4
		// model disables both sections, although their widgets keep whatever values they already
		// hold.
		cvModeloRelatorio.addSelectionChangedListener(event -> {
			setModeloRelatorio((TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection()));
			sectionAgrupar.setEnabled(TipoImpressoraEnum.isFolhaA4(modeloRelatorio));
			sctnVendedorCliente.setEnabled(TipoImpressoraEnum.isFolhaA4(modeloRelatorio));
		});

		
		// Full width, with vertical fill so the wrapped checkboxes get their height.
		Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		
		// Four columns hold the eight origin checkboxes in two rows. The two empty labels at the
		// end add a short third row.
		TableWrapLayout twlcompositeOrigem = new TableWrapLayout();
		twlcompositeOrigem.numColumns=4;
		compositeOrigem.setLayout(twlcompositeOrigem);
		
		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTodos.getSelection()) {
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliarDeVenda.setSelection(true);
					btnSat.setSelection(true);
					btnTrocaDevolucao.setSelection(true);
					btnAuxiliarServico.setSelection(true);
					btnNotaFiscalServico.setSelection(true);
				}else {
					btnNotaFiscal.setSelection(false);
					btnNotaFiscalConsumidor.setSelection(false);
					btnAuxiliarDeVenda.setSelection(false);
					btnSat.setSelection(false);
					btnTrocaDevolucao.setSelection(false);
					btnAuxiliarServico.setSelection(false);
					btnNotaFiscalServico.setSelection(false);
				}
			}
		});
		btnTodos.setText("Todos");
		
		btnTrocaDevolucao = new Button(compositeOrigem, SWT.CHECK);
		btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnTrocaDevolucao.setSelection(true);
		btnTrocaDevolucao.setText("Troca/Devolução");
		
		btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscalConsumidor.setSelection(true);
		btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnNotaFiscalConsumidor.setText("Nota Fiscal consumidor");
		
		btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliarDeVenda.setSelection(true);
		btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnAuxiliarDeVenda.setText("Auxiliar de vendas");
		
		btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscal.setSelection(true);
		btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnNotaFiscal.setText("Nota Fiscal");
		
		btnAuxiliarServico = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliarServico.setSelection(true);
		btnAuxiliarServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnAuxiliarServico.setText("Auxiliar de Serviço");
		
		btnNotaFiscalServico = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscalServico.setSelection(true);
		btnNotaFiscalServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnNotaFiscalServico.setText("Nota Fiscal de Serviço");
		
		btnSat = new Button(compositeOrigem, SWT.CHECK);
		btnSat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() 
						&& btnNotaFiscal.getSelection() 
						&& btnNotaFiscalConsumidor.getSelection()
						&& btnAuxiliarDeVenda.getSelection()
						&& btnSat.getSelection()
						&& btnAuxiliarServico.getSelection()
						&& btnNotaFiscalServico.getSelection())
						btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnSat.setSelection(true);
		btnSat.setText("Cupom fiscal SAT");
		
		// Two filler cells after the eight checkboxes in the four-column wrap layout.
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		
		Section sctnFormasDePagamento = formToolkit.createSection(container, Section.TITLE_BAR);
		// Full width, so the payment boxes wrap across all three grid columns.
		sctnFormasDePagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnFormasDePagamento);
		sctnFormasDePagamento.setText("Formas de Pagamento");
		
		Composite compositeFormas = formToolkit.createComposite(sctnFormasDePagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormas);
		sctnFormasDePagamento.setClient(compositeFormas);
		compositeFormas.setLayout(new GridLayout(5, false));
		
		// Master for the thirteen payment-method boxes. Each child's selection is set to the
		// master's new state. Setting them programmatically does not trigger the children's
		// listeners.
		btnTodasFormas = new Button(compositeFormas, SWT.CHECK);
		btnTodasFormas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnCartoDeCredito.setSelection(btnTodasFormas.getSelection());
				btnCartoDeDebito.setSelection(btnTodasFormas.getSelection());
				btnCheque.setSelection(btnTodasFormas.getSelection());
				btnCrditoCliente.setSelection(btnTodasFormas.getSelection());
				btnDinheiro.setSelection(btnTodasFormas.getSelection());
				btnOutros.setSelection(btnTodasFormas.getSelection());
				btnValeRefeicao.setSelection(btnTodasFormas.getSelection());
				btnVale.setSelection(btnTodasFormas.getSelection());
				btnValeAlimentacao.setSelection(btnTodasFormas.getSelection());
				btnBoleto.setSelection(btnTodasFormas.getSelection());
				btnDuplicata.setSelection(btnTodasFormas.getSelection());
				btnPix.setSelection(btnTodasFormas.getSelection());
				btnCrediario.setSelection(btnTodasFormas.getSelection());
			}
		});
		// Starts checked, consistent with every child box starting checked below.
		btnTodasFormas.setSelection(true);
		formToolkit.adapt(btnTodasFormas, true, true);
		btnTodasFormas.setText("Todos");
		
		btnCartoDeCredito = new Button(compositeFormas, SWT.CHECK);
		btnCartoDeCredito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
				
			}
		});
		btnCartoDeCredito.setSelection(true);
		formToolkit.adapt(btnCartoDeCredito, true, true);
		btnCartoDeCredito.setText("Cartão de crédito");
		
		btnDuplicata = new Button(compositeFormas, SWT.CHECK);
		btnDuplicata.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
				
			}
		});
		btnDuplicata.setSelection(true);
		formToolkit.adapt(btnDuplicata, true, true);
		btnDuplicata.setText("Duplicata");
		
		btnOutros = new Button(compositeFormas, SWT.CHECK);
		btnOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
				
			}
		});
		btnOutros.setSelection(true);
		formToolkit.adapt(btnOutros, true, true);
		btnOutros.setText("Outros");
		
		btnCrediario = new Button(compositeFormas, SWT.CHECK);
		btnCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnCrediario.setSelection(true);
		formToolkit.adapt(btnCrediario, true, true);
		btnCrediario.setText("Crediário");
		
		btnDinheiro = new Button(compositeFormas, SWT.CHECK);
		btnDinheiro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnDinheiro.setSelection(true);
		formToolkit.adapt(btnDinheiro, true, true);
		btnDinheiro.setText("Dinheiro");
		
		btnCrditoCliente = new Button(compositeFormas, SWT.CHECK);
		btnCrditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection()
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnCrditoCliente.setSelection(true);
		formToolkit.adapt(btnCrditoCliente, true, true);
		btnCrditoCliente.setText("Crédito cliente");
		
		btnCartoDeDebito = new Button(compositeFormas, SWT.CHECK);
		btnCartoDeDebito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnCartoDeDebito.setSelection(true);
		formToolkit.adapt(btnCartoDeDebito, true, true);
		btnCartoDeDebito.setText("Cartão de débito");
		
		btnValeRefeicao = new Button(compositeFormas, SWT.CHECK);
		btnValeRefeicao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnValeRefeicao.setSelection(true);
		formToolkit.adapt(btnValeRefeicao, true, true);
		btnValeRefeicao.setText("Vale Refeição");
		
		btnValeAlimentacao = new Button(compositeFormas, SWT.CHECK);
		btnValeAlimentacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnValeAlimentacao.setText("Vale Alimentação");
		btnValeAlimentacao.setSelection(true);
		formToolkit.adapt(btnValeAlimentacao, true, true);
		
		btnVale = new Button(compositeFormas, SWT.CHECK);
		btnVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnVale.setText("Vale");
		btnVale.setSelection(true);
		formToolkit.adapt(btnVale, true, true);
		
		btnCheque = new Button(compositeFormas, SWT.CHECK);
		btnCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnCheque.setSelection(true);
		formToolkit.adapt(btnCheque, true, true);
		btnCheque.setText("Cheque");
		
		btnBoleto = new Button(compositeFormas, SWT.CHECK);
		btnBoleto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection() 
						&& btnDuplicata.getSelection() 
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnBoleto.setSelection(true);
		formToolkit.adapt(btnBoleto, true, true);
		btnBoleto.setText("Boleto");
		
		btnDuplicata.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection()
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnDuplicata.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnDuplicata.setSelection(true);
		formToolkit.adapt(btnDuplicata, true, true);
		btnDuplicata.setText("Duplicata");
		
		// Pix takes part in both the master cascade and every child's all-checked test.
		btnPix = new Button(compositeFormas, SWT.CHECK);
		btnPix.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCartoDeCredito.getSelection() 
						&& btnCartoDeDebito.getSelection()
						&& btnCheque.getSelection()
						&& btnCrditoCliente.getSelection()
						&& btnDinheiro.getSelection()
						&& btnOutros.getSelection()
						&& btnValeRefeicao.getSelection()
						&& btnCrediario.getSelection()
						&& btnVale.getSelection() 
						&& btnValeAlimentacao.getSelection() 
						&& btnBoleto.getSelection()
						&& btnDuplicata.getSelection()
						&& btnPix.getSelection())
					btnTodasFormas.setSelection(true);
				else
					btnTodasFormas.setSelection(false);
			}
		});
		btnPix.setSelection(true);
		formToolkit.adapt(btnPix, true, true);
		btnPix.setText("Pix");
		
		// Spans two columns beside the one-column "Modelo" section. The model combo's listener
		// enables or disables it depending on whether the model is A4.
		sectionAgrupar = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSectionAgrupar = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdSectionAgrupar.widthHint = 315;
		sectionAgrupar.setLayoutData(gdSectionAgrupar);
		formToolkit.paintBordersFor(sectionAgrupar);
		sectionAgrupar.setText("Agrupar");
		
		Composite compositeAgrupar = formToolkit.createComposite(sectionAgrupar, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupar);
		sectionAgrupar.setClient(compositeAgrupar);
		compositeAgrupar.setLayout(new GridLayout(2, false));
		
		// Both radios share one composite, so SWT keeps exactly one of them selected. "Tipo de
		// documento" is the default, and okPressed copies both states into tipoDocumento and
		// vendedor.
		btnRbTipoDoc = new Button(compositeAgrupar, SWT.RADIO);
		btnRbTipoDoc.setSelection(true);
		formToolkit.adapt(btnRbTipoDoc, true, true);
		btnRbTipoDoc.setText("Tipo de documento");
		
		btnRbVendendor = new Button(compositeAgrupar, SWT.RADIO);
		formToolkit.adapt(btnRbVendendor, true, true);
		btnRbVendendor.setText("Vendedor");
		
		// One-column section completing the row after Agrupar.
		Section sctnModelo = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnModelo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnModelo.widthHint = 230;
		sctnModelo.setLayoutData(gdSctnModelo);
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		
		Composite composite = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnModelo.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		// The two radios in this composite are mutually exclusive, and "Detalhado" starts
		// selected. okPressed reads only this radio to set analitico, so "Resumido" means
		// analitico is false.
		btnDetalhado = new Button(composite, SWT.RADIO);
		btnDetalhado.setSelection(true);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");
		
		btnResumido = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Resumido");
		
		// Like Agrupar, this section is enabled only when the model picked in the combo is A4, as
		// decided by the combo's listener.
		sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Cliente/Vendedor");
		
		Composite composite2 = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(composite2);
		formToolkit.paintBordersFor(composite2);
		sctnVendedorCliente.setClient(composite2);
		// Nine columns per row: label 1 + text 6 + search 1 + clear 1. The client row below uses
		// the same split.
		composite2.setLayout(new GridLayout(9, false));
		
		Label lblVendedor = new Label(composite2, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");
		
		// Disabled, so the user cannot type in it. Its text is driven only by
		// atualizarTextoFuncionario from the funcionario field.
		txtVendedor = new Text(composite2, SWT.BORDER);
		GridData gdtxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdtxtVendedor.widthHint = 188;
		txtVendedor.setLayoutData(gdtxtVendedor);
		txtVendedor.setEnabled(false);
		
		Button btnSelecionarVendedor = new Button(composite2, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns replaces the current seller, null
				// included, and the text is then refreshed from the field.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		
		Button btnLimparVendedor = new Button(composite2, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the field to null and blanks the text through the same refresh
				// method.
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Label lblCliente = new Label(composite2, SWT.NONE);
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		// Display-only like the seller field. It is filled only by atualizarTextoCliente.
		txtCliente = new Text(composite2, SWT.BORDER);
		GridData gdtxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdtxtCliente.widthHint = 48;
		txtCliente.setLayoutData(gdtxtCliente);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionalCliente = new Button(composite2, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The result of the client selection dialog replaces the current client, null
				// included, before the text is refreshed.
				cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoCliente();
			}
		});
		btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalCliente, true, true);
		
		Button btnLimparCliente = new Button(composite2, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		// One-column section completing the row after Cliente/Vendedor.
		Section sctnParcelas = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnParcelas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnParcelas);
		sctnParcelas.setText("Parcelamento");
		
		// No layout is set on this composite, so its children are positioned with absolute
		// setBounds pixel coordinates.
		Composite composite_1 = new Composite(sctnParcelas, SWT.NONE);
		sctnParcelas.setClient(composite_1);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		
		Button btnParcelamento = new Button(composite_1, SWT.CHECK);
		btnParcelamento.setBounds(10, 0, 280, 16);
		btnParcelamento.setText("Exibir apenas vendas que possuam parcelamento");
		btnParcelamento.setSelection(false);
		formToolkit.adapt(btnParcelamento, true, true);
		
		// While the box is checked, the spinner is enabled, the model combo is reset to its first
		// entry and locked, and "Detalhado" is forced and both radios locked. Unchecking unlocks
		// everything but leaves the first model and "Detalhado" selected. The combo reset is
		// programmatic, so modeloRelatorio is refreshed only when okPressed reads the combo again.
		btnParcelamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parcelamento=btnParcelamento.getSelection();
				spinnerParcelas.setEnabled(parcelamento);
				comboModeloRelatorio.select(0);
				comboModeloRelatorio.setEnabled(!parcelamento);
				btnDetalhado.setSelection(true);
				btnResumido.setSelection(false);
				btnDetalhado.setEnabled(!parcelamento);
				btnResumido.setEnabled(!parcelamento);
			}
		});
		
		Label lblQuantidadeParcelas = new Label(composite_1, SWT.NONE);
		lblQuantidadeParcelas.setBounds(10, 22, 134, 15);
		lblQuantidadeParcelas.setText("Exibir parcelas a partir de:"); 
		formToolkit.adapt(lblQuantidadeParcelas, true, true);
		
		spinnerParcelas = new Spinner(composite_1, SWT.BORDER);
		spinnerParcelas.setBounds(150, 19, 47, 22);
		formToolkit.adapt(spinnerParcelas);
		formToolkit.paintBordersFor(spinnerParcelas);
		
		// Copies the spinner value into parcelas on every user change. This listener is the only
		// writer of that field.
		spinnerParcelas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parcelas=spinnerParcelas.getSelection();
			}
		});
		// The minimum is 1, and the spinner stays disabled until the instalment box is checked.
		spinnerParcelas.setMinimum(1);
		spinnerParcelas.setEnabled(false);
		
		// Full-width row holding the card machine and the brand side by side.
		sctnMaquinaCartao = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnMaquinaCartao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnMaquinaCartao);
		sctnMaquinaCartao.setText("Maquina de cartão");
		
		Composite compositeMaquinaCart = new Composite(sctnMaquinaCartao, SWT.NONE);
		formToolkit.adapt(compositeMaquinaCart);
		formToolkit.paintBordersFor(compositeMaquinaCart);
		sctnMaquinaCartao.setClient(compositeMaquinaCart);
		// Fourteen columns: machine label 1 + text 6 + two buttons 2 + filler 1 + brand label 1 +
		// brand text 1 + two buttons 2.
		compositeMaquinaCart.setLayout(new GridLayout(14, false));
		
		Label lblMaquina = new Label(compositeMaquinaCart, SWT.NONE);
		lblMaquina.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblMaquina.setText("Maquina");
		
		txtMaquina = new Text(compositeMaquinaCart, SWT.BORDER);
		GridData gdtxtMaquina = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdtxtMaquina.widthHint = 188;
		txtMaquina.setLayoutData(gdtxtMaquina);
		txtMaquina.setEnabled(false);
		
		Button btnSelecionarMaquina = new Button(compositeMaquinaCart, SWT.NONE);
		btnSelecionarMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The text shows the machine's description, or is blanked when the selection
				// dialog returns null.
				maquina = DialogHelper.openMaquinaCartaoSelectionDialog();
				txtMaquina.setText(maquina != null ? maquina.getDescricao() : "");
			}
		});
		btnSelecionarMaquina.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarMaquina, true, true);
		
		Button btnLimparMaquina = new Button(compositeMaquinaCart, SWT.NONE);
		btnLimparMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing resets both the field and its text, so the two stay consistent.
				maquina = null;
				txtMaquina.setText("");
			}
		});
		btnLimparMaquina.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparMaquina, true, true);
		new Label(compositeMaquinaCart, SWT.NONE);
		
		Label lblBandeira = new Label(compositeMaquinaCart, SWT.NONE);
		formToolkit.adapt(lblBandeira, true, true);
		lblBandeira.setText("Bandeira");
		
		txtBandeira = new Text(compositeMaquinaCart, SWT.BORDER);
		GridData gdtxtBandeira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtBandeira.widthHint = 190;
		txtBandeira.setLayoutData(gdtxtBandeira);
		txtBandeira.setEnabled(false);
		formToolkit.adapt(txtBandeira, true, true);
		
		Button btnSelecionarBandeira = new Button(compositeMaquinaCart, SWT.NONE);
		btnSelecionarBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the returned brand and shows its getDescricaoForma text, or an empty
				// string for null.
				bandeira = DialogHelper.openBandeiraCartaoEnumSelectionDialog();
				txtBandeira.setText(bandeira != null ? bandeira.getDescricaoForma() : "");
			}
		});
		btnSelecionarBandeira.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarBandeira, true, true);
		
		Button btnLimparBandeira = new Button(compositeMaquinaCart, SWT.NONE);
		btnLimparBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				bandeira = null;
				txtBandeira.setText("");
			}
		});
		btnLimparBandeira.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparBandeira, true, true);
		
		// TWISTIE lets the user collapse the section. It spans all three columns with fixed width
		// and height hints.
		Section sctnEmpresas = formToolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gdSctnEmpresas.heightHint = 75;
		gdSctnEmpresas.widthHint = 443;
		sctnEmpresas.setLayoutData(gdSctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");
		
		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		// Three columns: the add button in column 1, the table spanning columns 2 to 3 over two
		// rows, the remove button under the add button, and then three filler labels.
		compositeEmpresas.setLayout(new GridLayout(3, false));
		
		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The picked company is added only when it is non-null and not already in the list
				// according to equals. Picking the same company twice leaves one row.
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				if (empresa != null && !empresas.contains(empresa)) {
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer shows this list object directly. Mutating empresas then calling refresh
		// updates the table without calling setInput again.
		tvEmpresas.setInput(empresas);

		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The code column shows the company id as text and expects getId() to be non-null.
				return ((Empresa) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");
		
		// Context menu on the table, with one item that removes the selected company the same way
		// the remove button does.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);
		
		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper returns the selected element. The null check skips removal when
				// no row is selected.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");
				
		Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same removal as the context menu item: it removes the selected company from the
				// shared list and refreshes the table.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if (empresaSelecionada != null) {
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// Three filler cells so the three-column grid closes its last row.
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		tvEmpresas.refresh();
		// Called for its side effect. When no company has been added, it inserts the logged-in
		// company so the table starts with it. The returned id string is discarded here.
		getEmpresas();
		tvEmpresas.refresh();
		return area;
	}
	/**
	 * Mirrors the funcionario field into the read-only text, showing getCodigoNome or an empty
	 * string when there is no seller.
	 */
	protected void atualizarTextoFuncionario() {
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}

	/**
	 * Mirrors the cliente field into the read-only text, showing the client's name or an empty
	 * string when it is null.
	 */
	protected void atualizarTextoCliente() {
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}

	/**
	 * The shell opens at 731 by 985 pixels, taller than the container's 540-pixel height hint.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(731, 985);
	}

	/**
	 * Reads the dates, validates, snapshots every widget into fields and only then calls
	 * super.okPressed. That call closes the dialog, after which the widgets can no longer be read.
	 * Each early return shows an error message and leaves the dialog open with its inputs intact.
	 */
	@Override
	protected void okPressed() {
		setarData();
		// Either missing date blocks the report. Example: an empty end date stops here with
		// "Informe o período".
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		// Fails only when all seven origin boxes, Troca/Devolução included, are unchecked. A
		// single checked origin passes.
		if (!btnAuxiliarDeVenda.getSelection() 
				&& !btnNotaFiscal.getSelection() 
				&& !btnNotaFiscalConsumidor.getSelection()
				&& !btnSat.getSelection()
				&& !btnAuxiliarServico.getSelection()
				&& !btnNotaFiscalServico.getSelection()
				&& !btnTrocaDevolucao.getSelection()) {
			setErrorMessage("Selecione pelo menos 1 origem");
			return;
		}
		// Re-reads the combo so the model is set even if the user never changed it, or if the
		// instalment box reset it programmatically.
		setModeloRelatorio((TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection()));
		sat = btnSat.getSelection();
		auxiliarVenda = btnAuxiliarDeVenda.getSelection();
		notaFiscal = btnNotaFiscal.getSelection();
		notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
		tipoDocumento = btnRbTipoDoc.getSelection();
		// Because the two radios are exclusive, exactly one of tipoDocumento and vendedor ends up
		// true.
		vendedor = btnRbVendendor.getSelection();
		trocaDevolucao = btnTrocaDevolucao.getSelection();
		notaFiscalServico = btnNotaFiscalServico.getSelection();
		auxiliarServico = btnAuxiliarServico.getSelection();
		// analitico mirrors "Detalhado". When the instalment box is checked, "Detalhado" is forced
		// on, so analitico becomes true.
		analitico = btnDetalhado.getSelection();
		// Runs before super.okPressed while the checkboxes still exist. Nothing here requires a
		// payment method, so the list can end up with no entries.
		addFormasPagamento();
		super.okPressed();
	}

	/**
	 * Copies both chooser values, possibly null, into the date fields that okPressed checks next.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Maps each checked payment box to its FormaPagamentoEnum and appends it to formas. The order
	 * of the checks fixes the order of the resulting list.
	 */
	private void addFormasPagamento() {
		if (btnDinheiro.getSelection())
			formas.add(FormaPagamentoEnum.DINHEIRO);
		if (btnCartoDeCredito.getSelection())
			formas.add(FormaPagamentoEnum.CARTAOCREDITO);
		if (btnCartoDeDebito.getSelection())
			formas.add(FormaPagamentoEnum.CARTAODEBITO);
		if (btnCheque.getSelection())
			formas.add(FormaPagamentoEnum.CHEQUE);
		if (btnCrditoCliente.getSelection())
			formas.add(FormaPagamentoEnum.CREDITOCLIENTE);
		if (btnOutros.getSelection())
			formas.add(FormaPagamentoEnum.OUTROS);
		if (btnValeRefeicao.getSelection())
			formas.add(FormaPagamentoEnum.VALEREFEICAO);
		if (btnCrediario.getSelection())
			formas.add(FormaPagamentoEnum.CREDIARIO);
		if (btnDuplicata.getSelection())
			formas.add(FormaPagamentoEnum.DUPLICATA);
		if (btnVale.getSelection())
			formas.add(FormaPagamentoEnum.VALE);
		if (btnValeAlimentacao.getSelection())
			formas.add(FormaPagamentoEnum.VALEALIMENTACAO);
		if (btnBoleto.getSelection())
			formas.add(FormaPagamentoEnum.BOLETO_BANCARIO);
		if (btnDuplicata.getSelection())
			formas.add(FormaPagamentoEnum.DUPLICATA);
		if (btnPix.getSelection())
			formas.add(FormaPagamentoEnum.PIX);
	}

	/**
	 * Null until okPressed has read the date choosers.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * Returns the seller chosen through the search button, or null when none is chosen or it was
	 * cleared.
	 */
	public Funcionario getFuncionario() {
		return funcionario;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	/**
	 * Changes only the field. txtCliente is updated only through atualizarTextoCliente.
	 */
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	/**
	 * Like the other origin flags, it holds the checkbox state captured at OK time, or whatever a
	 * setter last stored.
	 */
	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public boolean isNotaFiscalServico() {
		return notaFiscalServico;
	}

	public void setNotaFiscalServico(boolean notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}

	public boolean isAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(boolean AuxiliarServico) {
		this.auxiliarServico = AuxiliarServico;
	}

	public boolean isSat() {
		return sat;
	}

	public void setSat(boolean sat) {
		this.sat = sat;
	}

	/**
	 * True when the "Tipo de documento" grouping radio was selected at OK.
	 */
	public boolean isTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(boolean tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	/**
	 * True when the "Vendedor" grouping radio was selected at OK.
	 */
	public boolean isVendedor() {
		return vendedor;
	}

	public void setVendedor(boolean vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * Returns the list object itself, so changes made by the caller are seen by this dialog too.
	 */
	public List<FormaPagamentoEnum> getFormas() {
		return formas;
	}

	public void setFormas(List<FormaPagamentoEnum> formas) {
		this.formas = formas;
	}

	public boolean isAnalitico() {
		return analitico;
	}

	public void setAnalitico(boolean analitico) {
		this.analitico = analitico;
	}

	/**
	 * The model read from the combo in okPressed, or set by its listener or by this setter.
	 */
	public TipoImpressoraEnum getModeloRelatorio() {
		return modeloRelatorio;
	}

	public void setModeloRelatorio(TipoImpressoraEnum modeloRelatorio) {
		this.modeloRelatorio = modeloRelatorio;
	}
	
	/**
	 * When the list is empty, it first adds the logged-in company, so the list is changed by this
	 * call. It then formats every company through FormatterHelper.gerarStringIdElement. Example:
	 * if the user removes every company, the next call puts the logged-in company back.
	 */
	public String getEmpresas() {
		if(empresas.isEmpty())
			empresas.add(EmpresaHelper.getEmpresaLogada());
		return FormatterHelper.gerarStringIdElement(empresas);
	}
	/**
	 * Reflects the instalment checkbox as last toggled by the user. okPressed does not snapshot
	 * it.
	 */
	public boolean isParcelamento() {
		return parcelamento;
	}
	/**
	 * Holds the last spinner value the user set, or 0 if the spinner was never changed.
	 */
	public int getParcelas() {
		return parcelas;
	}
	/**
	 * The card machine chosen through the search button, or null.
	 */
	public MaquinaCartao getMaquina() {
		return maquina;
	}
	public void setMaquina(MaquinaCartao maquina) {
		this.maquina = maquina;
	}
	/**
	 * The card brand chosen through the search button, or null.
	 */
	public BandeiraCartaoEnum getBandeira() {
		return bandeira;
	}
	public void setBandeira(BandeiraCartaoEnum bandeira) {
		this.bandeira = bandeira;
	}
	
	/**
	 * Title text shown by the VelvonorDialog base class.
	 */
	@Override
	public String getTitleDialog() { 
		return "Relatório de vendas por forma de pagamento";
	}
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório de vendas";
	}
	/**
	 * Returns null, so the dialog provides no image through this hook.
	 */
	@Override
	public Image getImageDialog() { 
		return null;
	}
}
