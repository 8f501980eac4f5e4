/*
 * Shows one imported Pró-Vendas order and lets the user resolve one kind of pending link, chosen
 * by the tipo string given to the constructor: client, seller, products, payment forms or client
 * divergences. createDialogArea always builds a read-only header with the order number and client
 * name. It then builds only the section for that tipo and, for client and seller, binds their
 * fields. Each section edits the shared pedido in place and calls the IntegracaoProVendasHelper to
 * register links, so the caller sees the results on the same objects. A section calls okPressed as
 * soon as its pending work is done: a client or seller is linked, the last divergence is handled,
 * or the order reports no remaining item or payment errors.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.Trio;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoItemProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoPagamentoProVendas;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * initDataBindings runs for every tipo and reads pedido.getCliente(), so the order and its client
 * must both be non-null whichever section is shown.
 */
public class PendenciasProVendasDialog extends VelvonorDialog {

	/**
	 * Toolkit created on the default display when the dialog object is built; adapt and
	 * paintBordersFor use it to give each widget the same form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNome;
	private Text txtCpfCnpj;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumero;
	private Text txtBairro;
	private Text txtMunicipio;
	private Text txtTelefone;
	private Text txtEmail;
	
	/**
	 * The order being resolved; the link actions change it, its items, payments, client and seller
	 * directly through their setters.
	 */
	private PedidoProVendas pedido;
	/**
	 * Registers each link on the integration side and exposes the error details shown when a
	 * registration does not return an OK status.
	 */
	private IntegracaoProVendasHelper integracao;
	/**
	 * Selects which section is built and the initial size. It must match one of the five case
	 * labels to get a section. It must not be null, because both the switch and getInitialSize
	 * dereference it.
	 */
	private String tipo;
	private Text txtVendedor;
	private Table tbProdutos;
	/**
	 * Enabled or disabled per selected row by the product table's selection listener, so linking
	 * is offered only for items whose product has no local counterpart.
	 */
	private MenuItem mntmVincularProduto;
	private Table tbFormaPagamento;
	private Text txtNumeroPedido;
	private Text txtCLientePedido;
	/**
	 * These three items are toggled by the payment table's selection listener, so each link is
	 * offered only when the selected payment reports that specific error.
	 */
	private MenuItem mntmVincularForma;
	private MenuItem mntmVincularBandeira;
	private MenuItem mntmVincularMaquina;
	/**
	 * Divergence menu items; both act on the selected row and close the dialog once the client's
	 * divergence list becomes empty.
	 */
	private MenuItem mntmIgnorarDivergencia;
	private MenuItem mntmAplicarDivergencia;
	/**
	 * Kept as a field so the anonymous menu listeners can re-read its selection and refresh it
	 * after changing the list.
	 */
	private TableViewer tvDivergencias;

	/**
	 * Only stores the arguments; no widget exists until createDialogArea runs, so nothing here
	 * touches the UI.
	 */
	public PendenciasProVendasDialog(String tipo, PedidoProVendas pedido, IntegracaoProVendasHelper integracao) {
		this.pedido = pedido;
		this.integracao = integracao;
		this.tipo = tipo;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Four columns hold the header as label, text, label, text; every section below spans all
		// four with a horizontal span of 4.
		final Composite container = (Composite)super.createDialogArea(parent);
		container.setLayout(new GridLayout(4, false));
		
		final Label lblNumero = new Label(container, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");
		
		txtNumeroPedido = new Text(container, SWT.BORDER);
		// widthHint keeps the order number field at 103 pixels, while the client name field beside
		// it takes the spare width.
		final GridData gdTxtNumeroPedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroPedido.widthHint = 103;
		// Header fields are read-only; they only echo the order number and client name bound later
		// in initDataBindings.
		txtNumeroPedido.setEditable(false);
		txtNumeroPedido.setLayoutData(gdTxtNumeroPedido);
		formToolkit.adapt(txtNumeroPedido, true, true);
		
		final Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCLientePedido = new Text(container, SWT.BORDER);
		txtCLientePedido.setEditable(false);
		txtCLientePedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCLientePedido, true, true);
		
		// A tipo matching no case leaves just the header row. A null tipo throws
		// NullPointerException here, because a switch on a String dereferences it.
		switch (tipo) {
		case "CLIENTE":
			createCompositeCliente(container);
			// Binding runs after the composite is built so the text fields it observes already
			// exist. The product, payment and divergence sections use viewers fed through setInput
			// instead of bindings.
			initDataBindingsCliente();
			break;
		case "VENDEDOR":
			createCompositeVendedor(container);
			initDataBindingsVendedor();
			break;
		case "PRODUTO":
			createCompositeProduto(container);
			break;
		case "FORMAPAGAMENTO":
			createCompositeFormaPagamento(container);
			break;
		case "DIVERGENCIA_CLIENTE":
			createCompositeDivergenciasCliente(container);
			break;
		}
		
		// Header binding comes last and runs for every tipo, so pedido.getCliente() must be
		// non-null even for the product and payment sections.
		initDataBindings();
		return container;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The client form has four rows of fields plus a button row, so it gets 450 pixels of
		// height; every other tipo uses 396, and all use width 701.
		if (!tipo.equals("CLIENTE")) {
			return new Point(701, 396);
		}
		return new Point(701, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Importação de pedidos";
	}

	@Override
	public String getMessageDialog() {
		// This dialog supplies no message text; getImageDialog likewise returns null for the
		// image.
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Lists the client's divergences as Trio rows and lets the user ignore or apply them one at a
	 * time from a context menu.
	 */
	private void createCompositeDivergenciasCliente(Composite container) {
		// Section with a title bar that spans the header's four columns and takes all remaining
		// space in both directions.
		final Section sctnDivergencias = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDivergencias.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnDivergencias);
		sctnDivergencias.setText("Divergências");
		
		final Composite compositeDivergencias = formToolkit.createComposite(sctnDivergencias, SWT.NONE);
		formToolkit.paintBordersFor(compositeDivergencias);
		sctnDivergencias.setClient(compositeDivergencias);
		compositeDivergencias.setLayout(new GridLayout(1, false));
		
		this.tvDivergencias = new TableViewer(compositeDivergencias, SWT.BORDER | SWT.FULL_SELECTION);
		tvDivergencias.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer is fed the list returned by getDivergenciasCliente. The menu actions remove
		// entries from that getter's list and set it again as input.
		tvDivergencias.setInput(pedido.getCliente().getDivergenciasCliente());
		
		final Table tbDivergencias = tvDivergencias.getTable();
		tbDivergencias.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tbDivergencias.setLinesVisible(true);
		tbDivergencias.setHeaderVisible(true);
		formToolkit.paintBordersFor(tbDivergencias);
		
		final TableViewerColumn tvcTipoDivergencia = new TableViewerColumn(tvDivergencias, SWT.NONE);
		tvcTipoDivergencia.setLabelProvider(new ColumnLabelProvider() {
			
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				// Column text comes from the Trio parts: left is the type, middle is shown under
				// Sistema, and right under Pró-Vendas.
				return ((Trio<String, String, String>) element).getLeft();
			}

		});
		final TableColumn tblclmnCdigo = tvcTipoDivergencia.getColumn();
		tblclmnCdigo.setWidth(100);
		tblclmnCdigo.setText("Tipo");
		
		final TableViewerColumn tcvSistema = new TableViewerColumn(tvDivergencias, SWT.NONE);
		tcvSistema.setLabelProvider(new ColumnLabelProvider() {
			
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				return ((Trio<String, String, String>) element).getMiddle();
			}

		});
		final TableColumn tblclmnSistema = tcvSistema.getColumn();
		tblclmnSistema.setWidth(250);
		tblclmnSistema.setText("Sistema");
		
		final TableViewerColumn tcvProVendas = new TableViewerColumn(tvDivergencias, SWT.NONE);
		tcvProVendas.setLabelProvider(new ColumnLabelProvider() {

			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				return ((Trio<String, String, String>) element).getRight();
			}
		});
		final TableColumn tblclmnProVendas = tcvProVendas.getColumn();
		tblclmnProVendas.setWidth(250);
		tblclmnProVendas.setText("Pró-Vendas");
		
		// Both actions live in the table's context menu; when SelectionHelper yields null for an
		// empty selection, their bodies are skipped.
		final Menu menu = new Menu(tbDivergencias);
		tbDivergencias.setMenu(menu);
		
		mntmIgnorarDivergencia = new MenuItem(menu, SWT.NONE);
		mntmIgnorarDivergencia.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignoring removes the entry without touching the client's data, so the Pró-Vendas
				// value is not taken over.
				Trio<String, String, String> divergencia = (Trio<String, String, String>) SelectionHelper.getObject(tvDivergencias.getSelection());
				if (divergencia != null) {
					pedido.getCliente().getDivergenciasCliente().remove(divergencia);
					// setInput followed by refresh redraws the table from the shortened list.
					tvDivergencias.setInput(pedido.getCliente().getDivergenciasCliente());
					tvDivergencias.refresh();
					// When the last entry is gone the dialog closes by itself; with two
					// divergences, for example, the second ignore or apply triggers okPressed.
					if (pedido.getCliente().getDivergenciasCliente().isEmpty()) {
						okPressed();
					}
				}
			}
		});
		mntmIgnorarDivergencia.setText("Ignorar divergência");
		
		mntmAplicarDivergencia = new MenuItem(menu, SWT.NONE);
		mntmAplicarDivergencia.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				Trio<String, String, String> divergencia = (Trio<String, String, String>) SelectionHelper.getObject(tvDivergencias.getSelection());
				if (divergencia != null) {
					// Applying first hands the type and the Pró-Vendas value to the client through
					// setDivergencia and then removes the row; the middle value is not passed.
					pedido.getCliente().setDivergencia(divergencia.getLeft(), divergencia.getRight());
					pedido.getCliente().getDivergenciasCliente().remove(divergencia);
					tvDivergencias.setInput(pedido.getCliente().getDivergenciasCliente());
					tvDivergencias.refresh();
					if (pedido.getCliente().getDivergenciasCliente().isEmpty()) {
						okPressed();
					}
				}
			}
		});
		mntmAplicarDivergencia.setText("Aplicar alteração");
		
		// Final refresh draws the rows once all columns and label providers are in place.
		tvDivergencias.refresh();
		
	}

	/**
	 * Lists the order's payments, coloured through colorPagamento, and offers three link actions
	 * whose availability follows the errors of the selected payment.
	 */
	private void createCompositeFormaPagamento(Composite container) {
		// The red note explains the colour coding that the label providers apply through
		// colorPagamento.
		Label lblImg = formToolkit.createLabel(container, "Pagamentos em vermelho estão sem vínculo.", SWT.NONE);
		lblImg.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		lblImg.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblImg.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		
		Section sctnFormasDePagamento = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFormasDePagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnFormasDePagamento);
		sctnFormasDePagamento.setText("Formas de pagamento");
		
		Composite compositeFormaPagamento = formToolkit.createComposite(sctnFormasDePagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		sctnFormasDePagamento.setClient(compositeFormaPagamento);
		compositeFormaPagamento.setLayout(new GridLayout(1, false));
		
		TableViewer tvFormaPagamento = new TableViewer(compositeFormaPagamento, SWT.BORDER | SWT.FULL_SELECTION);
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		// Input is the order's own payment list, so refresh redraws the same objects the link
		// actions change.
		tvFormaPagamento.setInput(pedido.getPedido_pagamentos());
		
		tbFormaPagamento = tvFormaPagamento.getTable();
		tbFormaPagamento.setLinesVisible(true);
		tbFormaPagamento.setHeaderVisible(true);
		tbFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tbFormaPagamento);
		
		// Menu enabling follows the last non-empty selection. A payment with only a card-brand
		// error enables brand linking and disables the other two. An empty selection leaves the
		// states as they were.
		tvFormaPagamento.addSelectionChangedListener((e)-> {
			PedidoPagamentoProVendas pgt = (PedidoPagamentoProVendas) SelectionHelper.getObject(tvFormaPagamento.getSelection());
			if (pgt == null) return;
			
			mntmVincularBandeira.setEnabled(pgt.hasErrorBandeiraCartao());
			mntmVincularForma.setEnabled(pgt.hasErrorFormaPagamento());
			mntmVincularMaquina.setEnabled(pgt.hasErrorMaquinaCartao());
		});
		
		TableViewerColumn tcvCodigoFormaPagamento = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		// getValue supplies the key this column sorts by; here it is the Pró-Vendas form code as a
		// Long.
		new TableViewerColumnSorter(tcvCodigoFormaPagamento) {
			protected Long getValue(Object o) {
				return ((PedidoPagamentoProVendas) o).getForma_pagamento().getCodigo();
			}
		};
		tcvCodigoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// All seven columns take their foreground from colorPagamento, so each row is
				// drawn in a single colour.
				return ((PedidoPagamentoProVendas) element).getForma_pagamento().getCodigo().toString();
			}

			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnCdigoForma = tcvCodigoFormaPagamento.getColumn();
		tblclmnCdigoForma.setWidth(60);
		tblclmnCdigoForma.setText("Código");
		
		TableViewerColumn tcvDescricaoForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvDescricaoForma) {
			protected String getValue(Object o) {
				return ((PedidoPagamentoProVendas) o).getForma_pagamento().getDescricao();
			}
		};
		tcvDescricaoForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PedidoPagamentoProVendas) element).getForma_pagamento().getDescricao();
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnDescrioForma = tcvDescricaoForma.getColumn();
		tblclmnDescrioForma.setWidth(170);
		tblclmnDescrioForma.setText("Descrição");
		
		TableViewerColumn tcvValorForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvValorForma) {
			protected BigDecimal getValue(Object o) {
				return ((PedidoPagamentoProVendas) o).getValor();
			}
		};
		tcvValorForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Currency text uses the JVM default locale, so the symbol and separators depend
				// on the machine the program runs on.
				return NumberFormat.getCurrencyInstance().format(((PedidoPagamentoProVendas) element).getValor());
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnValor = tcvValorForma.getColumn();
		tblclmnValor.setWidth(90);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tcvAvistaForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvAvistaForma) {
			protected Boolean getValue(Object o) {
				return ((PedidoPagamentoProVendas) o).getForma_pagamento().isAvista();
			}
		};
		tcvAvistaForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PedidoPagamentoProVendas) element).getForma_pagamento().isAvista() ? "Sim" : "Não"; 
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnAVista = tcvAvistaForma.getColumn();
		tblclmnAVista.setWidth(55);
		tblclmnAVista.setText("A vista");

		TableViewerColumn tcvParcelaForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvParcelaForma) {
			protected Long getValue(Object o) {
				return ((PedidoPagamentoProVendas) o).getNumero_parcelas();
			}
		};
		tcvParcelaForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Payments without an installment count show an empty cell instead of the word
				// null.
				return ((PedidoPagamentoProVendas) element).getNumero_parcelas() != null ? ((PedidoPagamentoProVendas) element).getNumero_parcelas().toString() : "";
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnParcelas = tcvParcelaForma.getColumn();
		tblclmnParcelas.setWidth(70);
		tblclmnParcelas.setText("Parcelas");

		TableViewerColumn tcvBandeiraForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvBandeiraForma) {
			protected String getValue(Object o) {
				// A payment without a card brand sorts and displays as an empty string, so such
				// payments group together at one end.
				return ((PedidoPagamentoProVendas) o).getBandeira_cartao() != null ? ((PedidoPagamentoProVendas) o).getBandeira_cartao().getDescricao() : "";
			}
		};
		tcvBandeiraForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				return ((PedidoPagamentoProVendas) o).getBandeira_cartao() != null ? ((PedidoPagamentoProVendas) o).getBandeira_cartao().getDescricao() : "";
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnBandeiraForma = tcvBandeiraForma.getColumn();
		tblclmnBandeiraForma.setWidth(100);
		tblclmnBandeiraForma.setText("Bandeira");

		TableViewerColumn tcvMaquinaForma = new TableViewerColumn(tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tcvMaquinaForma) {
			protected String getValue(Object o) {
				// Same empty-string fallback for payments without a card machine, in both the
				// sorter and the label.
				return ((PedidoPagamentoProVendas) o).getMaquina_cartao() != null ? ((PedidoPagamentoProVendas) o).getMaquina_cartao().getDescricao() : "";
			}
		};
		tcvMaquinaForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object o) {
				return ((PedidoPagamentoProVendas) o).getMaquina_cartao() != null ? ((PedidoPagamentoProVendas) o).getMaquina_cartao().getDescricao() : "";
			}
			@Override
			public Color getForeground(Object element) {
				PedidoPagamentoProVendas item = (PedidoPagamentoProVendas) element;
				return item.colorPagamento();
			}
		});
		TableColumn tblclmnMaquinaForma = tcvMaquinaForma.getColumn();
		tblclmnMaquinaForma.setWidth(100);
		tblclmnMaquinaForma.setText("Máquina");
		
		// Context menu on the payment table; each item re-reads the selection when chosen instead
		// of relying on the row seen by the selection listener.
		Menu menu = new Menu(tbFormaPagamento);
		tbFormaPagamento.setMenu(menu);
		
		// Links the selected payment's Pró-Vendas form code to a local FormaPagamentoEnum,
		// registers that link, then copies it to the payments that share the code.
		mntmVincularForma = new MenuItem(menu, SWT.NONE);
		mntmVincularForma.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoPagamentoProVendas pgt = (PedidoPagamentoProVendas) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if (pgt != null) {
					// A cancelled choice only refreshes the table and leaves the order untouched.
					FormaPagamentoEnum forma = DialogHelper.openFormaPagamentoEnumSelectionDialog();
					if (forma != null) {
						// The link is registered through the integration helper first. Local
						// objects change only when the returned status is OK. Otherwise the table
						// stays as it was and the API errors are shown in a multi-status message.
						if (integracao.alterarReferenciaFormaPagamento(forma, pgt.getForma_pagamento().getCodigo().toString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Forma de pagamento vinculada com sucesso!");
							
							pgt.getForma_pagamento().setFormaPagamentoEcf(forma);
							// Other payments with the same form code get the same link, and the
							// selected one is skipped by id. Example: payments 1, 2 and 3 with
							// codes 10, 10 and 20; linking payment 1 also links 2 but not 3.
							for (PedidoPagamentoProVendas pgtPed : pedido.getPedido_pagamentos()) {
								if (pgtPed.getId().compareTo(pgt.getId()) != 0 && pgtPed.getForma_pagamento().getCodigo().compareTo(pgt.getForma_pagamento().getCodigo()) == 0) {
									pgtPed.getForma_pagamento().setFormaPagamentoEcf(forma);
								}
							}
	
							// When no payment error remains the dialog closes at once; otherwise
							// the refresh recolours the rows that are now linked.
							if (!pedido.hasErrorPagamentos()) { 
								okPressed();
								return;
							} 
							tvFormaPagamento.refresh();
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracao.getErrosAPI());
						}
					} else {
						tvFormaPagamento.refresh();
					}
					
				}
			}
		});
		mntmVincularForma.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png"));
		mntmVincularForma.setText("Vincular forma de pagamento");
		
		mntmVincularBandeira = new MenuItem(menu, SWT.NONE);
		mntmVincularBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoPagamentoProVendas pgt = (PedidoPagamentoProVendas) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if (pgt != null) {
					BandeiraCartaoEnum bandeira = DialogHelper.openBandeiraCartaoEnumSelectionDialog();
					if (bandeira != null) {
						// Same flow as the form link, but for the card brand. The loop checks both
						// brands for null because a payment in the list may have no brand.
						if (integracao.alterarReferenciaBandeira(bandeira, pgt.getBandeira_cartao().getCodigo().toString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Bandeira cartão vinculada com sucesso!");
							
							pgt.getBandeira_cartao().setBandeiraEcf(bandeira);
							for (PedidoPagamentoProVendas pgtPed : pedido.getPedido_pagamentos()) {
								if (pgtPed.getId().compareTo(pgt.getId()) != 0 && pgtPed.getBandeira_cartao() != null && pgt.getBandeira_cartao() != null && pgtPed.getBandeira_cartao().getCodigo().compareTo(pgt.getBandeira_cartao().getCodigo()) == 0) {
									pgtPed.getBandeira_cartao().setBandeiraEcf(bandeira);
								}
							}

							if (!pedido.hasErrorPagamentos()) { 
								okPressed();
								return;
							} 
							tvFormaPagamento.refresh();
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracao.getErrosAPI());
						}
					} else {
						tvFormaPagamento.refresh();
					}
				}
			}
		});
		mntmVincularBandeira.setImage(ResourceManager.getPluginImage("caixa/cartoes.png"));
		mntmVincularBandeira.setText("Vincular bandeira cartão");
		
		mntmVincularMaquina = new MenuItem(menu, SWT.NONE);
		mntmVincularMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoPagamentoProVendas pgt = (PedidoPagamentoProVendas) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if (pgt != null) {
					MaquinaCartao maquina = DialogHelper.openMaquinaCartaoSelectionDialog();
					if (maquina != null) {
						// Same flow again for the card machine: the machine is registered by its
						// Pró-Vendas code and then copied to every other payment with the same
						// machine code.
						if (integracao.alterarReferenciaMaquinaCartao(maquina, pgt.getMaquina_cartao().getCodigo().toString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Máquina cartão vinculada com sucesso!");
							
							pgt.getMaquina_cartao().setMaquinaCartaoEcf(maquina);
							for (PedidoPagamentoProVendas pgtPed : pedido.getPedido_pagamentos()) {
								if (pgtPed.getId().compareTo(pgt.getId()) != 0 && pgtPed.getMaquina_cartao() != null && pgt.getMaquina_cartao() != null && pgtPed.getMaquina_cartao() != null && pgtPed.getMaquina_cartao().getCodigo().compareTo(pgt.getMaquina_cartao().getCodigo()) == 0) {
									pgtPed.getMaquina_cartao().setMaquinaCartaoEcf(maquina);
								}
							}

							if (!pedido.hasErrorPagamentos()) { 
								okPressed();
								return;
							} 
							tvFormaPagamento.refresh();
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracao.getErrosAPI());
						}
					} else {
						tvFormaPagamento.refresh();
					}
				}
			}
		});
		mntmVincularMaquina.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png"));
		mntmVincularMaquina.setText("Vincular máquina de cartão");
		tvFormaPagamento.refresh();
	}

	/**
	 * Lists the order's items, coloured through colorSemProduto, and offers one action that links
	 * an item's Pró-Vendas product to a local product.
	 */
	private void createCompositeProduto(Composite container) {
		Label lblImg = formToolkit.createLabel(container, "Itens em vermelho estão sem vínculo.", SWT.NONE);
		lblImg.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		lblImg.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblImg.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		
		Section sctnProdutos = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		
		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(1, false));
		
		// The selection listener is attached before the input is set; it only changes the menu
		// item's enabled state.
		TableViewer tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.addSelectionChangedListener((e)-> {
			PedidoItemProVendas item = (PedidoItemProVendas) SelectionHelper.getObject(tvProdutos.getSelection());
			if (item == null) return;
			
			// Linking is offered only while the selected item's product has no local product; once
			// linked, the item cannot be relinked from this menu.
			mntmVincularProduto.setEnabled(item.getProduto().getProdutoEcf() == null);
		});
		
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		// Input is the order's item list itself, so refresh shows link changes made on those items
		// in place.
		tvProdutos.setInput(pedido.getPedido_items());
		
		tbProdutos = tvProdutos.getTable();
		tbProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tbProdutos.setLinesVisible(true);
		tbProdutos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tbProdutos);
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			protected Long getValue(Object o) {
				return ((PedidoItemProVendas) o).getProduto().getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The code shown is the Pró-Vendas product code that the link action sends as the
				// reference.
				return ((PedidoItemProVendas) element).getProduto().getCodigo().toString();
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(65);
		tblclmnCdigo.setText("Código");
		
		TableViewerColumn tcvDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tcvDescricao) {
			protected String getValue(Object o) {
				return ((PedidoItemProVendas) o).getProduto_descricao();
			}
		};
		tcvDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PedidoItemProVendas) element).getProduto_descricao();
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnDescrio = tcvDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidade) {
			protected BigDecimal getValue(Object o) {
				return ((PedidoItemProVendas) o).getQuantidade();
			}
		};
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PedidoItemProVendas) element).getQuantidade().toString();
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(64);
		tblclmnQuantidade.setText("Qtd.");
		
		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorUnitario) {
			protected BigDecimal getValue(Object o) {
				return ((PedidoItemProVendas) o).getValor_unitario();
			}
		};
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Unit, discount and total values are formatted as currency in the default locale;
				// they are shown as received and are not recomputed here.
				return NumberFormat.getCurrencyInstance().format(((PedidoItemProVendas) element).getValor_unitario());
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnVlUn = tvcValorUnitario.getColumn();
		tblclmnVlUn.setWidth(82);
		tblclmnVlUn.setText("Vl. Un.");
		
		TableViewerColumn tvcValorDescontos = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorDescontos) {
			protected BigDecimal getValue(Object o) {
				return ((PedidoItemProVendas) o).getValor_descontos();
			}
		};
		tvcValorDescontos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((PedidoItemProVendas) element).getValor_descontos());
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnVlDescontos = tvcValorDescontos.getColumn();
		tblclmnVlDescontos.setWidth(100);
		tblclmnVlDescontos.setText("Vl. descontos");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTotal) {
			protected BigDecimal getValue(Object o) {
				return ((PedidoItemProVendas) o).getValor_total();
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((PedidoItemProVendas) element).getValor_total());
			}
			@Override
			public Color getForeground(Object element) {
				PedidoItemProVendas item = (PedidoItemProVendas) element;
				return item.colorSemProduto();
			}
		});
		TableColumn tblclmnVlTotal = tvcValorTotal.getColumn();
		tblclmnVlTotal.setWidth(100);
		tblclmnVlTotal.setText("Vl. Total");
		
		// Context menu with the single product link action; it re-reads the selection when chosen.
		final Menu menu = new Menu(tbProdutos);
		tbProdutos.setMenu(menu);
		
		mntmVincularProduto = new MenuItem(menu, SWT.NONE);
		mntmVincularProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoItemProVendas item = (PedidoItemProVendas) SelectionHelper.getObject(tvProdutos.getSelection());
				if (item != null) {
					Produto produto = DialogHelper.openProdutoSelectionDialog(true);
					// Two gates: a product must be chosen, and the user must confirm that the
					// Pró-Vendas data will be updated. Failing either only refreshes the table.
					if (produto != null && MessageHelper.openConfirm("Os dados do produto no Pró-Vendas serão atualizados. Deseja continuar?")) {
						// Registration by Pró-Vendas product code must succeed before the item is
						// linked locally; on failure the API errors are shown and nothing changes.
						if (integracao.alterarReferenciaProduto(produto, item.getProduto().getCodigo().toString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Produto vinculado com sucesso!");
							
							item.getProduto().setProdutoEcf(produto);
							// After linking, the chosen local product is passed to
							// sincronizarProdutos as a one-element array.
							integracao.sincronizarProdutos(new Object[] { produto });
							// Items that repeat the same product code get the same link, skipping
							// the selected item by id, so one action can clear several red rows.
							for (PedidoItemProVendas itemPed : pedido.getPedido_items()) {
								if (itemPed.getId().compareTo(item.getId()) != 0 && itemPed.getProduto().getCodigo().compareTo(item.getProduto().getCodigo()) == 0) {
									itemPed.getProduto().setProdutoEcf(produto);
								}
							}
							
							// hasErrorItens decides completion: with no unlinked item left the
							// dialog closes; otherwise the refresh recolours the table.
							if (!pedido.hasErrorItens()) { 
								okPressed();
								return;
							} 
							tvProdutos.refresh();
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracao.getErrosAPI());
						}
					} else {
						tvProdutos.refresh();
					}
				}
			}
		});
		mntmVincularProduto.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularProduto.setText("Vincular produto");
		tvProdutos.refresh();
	}

	/**
	 * Shows the order's seller name and one button that links a local employee to the order.
	 */
	private void createCompositeVendedor(Composite container) {
		final Section sctnVendedor = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Vendedor");
		
		final Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		compositeVendedor.setLayout(new GridLayout(2, false));
		
		final Label lblVendedor = new Label(compositeVendedor, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		
		// Read-only; it only shows the seller name bound in initDataBindingsVendedor.
		txtVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtVendedor.setEditable(false);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtVendedor, true, true);
		
		final Composite compositeBotoes = formToolkit.createComposite(compositeVendedor, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
		compositeBotoes.setLayout(new GridLayout(2, false));
		formToolkit.paintBordersFor(compositeBotoes);
		
		final Button btnVincular = new Button(compositeBotoes, SWT.NONE);
		btnVincular.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled employee choice returns null and leaves the dialog open with nothing
				// changed.
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					// An order with a seller object gets the link on that object. An order without
					// one has the employee recorded against the order number through the
					// integration helper.
					if (pedido.getVendedor() != null) {
						pedido.getVendedor().setVendedorEcf(funcionario);
					} else {
						integracao.setVendedorInformado(pedido.getNumero(), funcionario);
					}
					// Closes right after linking; this section has no confirmation step.
					okPressed();
				}
			}
		});
		formToolkit.adapt(btnVincular, true, true);
		btnVincular.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnVincular.setText("Vincular");		

	}

	/**
	 * Editable form of the order's Pró-Vendas client with two ways to resolve it: link an existing
	 * local client, or register a new one pre-filled from these fields.
	 */
	private void createCompositeCliente(Composite container) {
		final Section sctnCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Informações do cliente");
		
		final Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Six columns, filled as label and text pairs; name and address span three columns each.
		compositeCliente.setLayout(new GridLayout(6, false));
		
		final Label lblNome = new Label(compositeCliente, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		
		txtNome = new Text(compositeCliente, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtNome, true, true);
		
		final Label lblCpfcnpj = new Label(compositeCliente, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("Cpf/Cnpj");
		
		txtCpfCnpj = new Text(compositeCliente, SWT.BORDER);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCpfCnpj, true, true);
		
		Label lblTelefone = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		txtTelefone = new Text(compositeCliente, SWT.BORDER);
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);
		
		final Label lblEmail = new Label(compositeCliente, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("Email");
		
		txtEmail = new Text(compositeCliente, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
		
		final Label lblCep = new Label(compositeCliente, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("Cep");
		
		txtCep = new Text(compositeCliente, SWT.BORDER);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtCep, true, true);
		
		final Label lblEndereo = new Label(compositeCliente, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");
		
		txtEndereco = new Text(compositeCliente, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		formToolkit.adapt(txtEndereco, true, true);
		
		final Label lblNmero = new Label(compositeCliente, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmero, true, true);
		lblNmero.setText("Número");
		
		txtNumero = new Text(compositeCliente, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumero, true, true);
		
		final Label lblBairro = new Label(compositeCliente, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeCliente, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtBairro, true, true);
		
		final Label lblMunicpio = new Label(compositeCliente, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpio, true, true);
		lblMunicpio.setText("Município");
		
		txtMunicipio = new Text(compositeCliente, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		// Two empty labels pad the fourth row. Bairro and Município fill four of the six cells,
		// these fill the last two, and the button row starts on a new line.
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		
		final Composite compositeBotoes = formToolkit.createComposite(compositeCliente, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
		compositeBotoes.setLayout(new GridLayout(2, false));
		formToolkit.paintBordersFor(compositeBotoes);
		
		final Button btnVincular = new Button(compositeBotoes, SWT.NONE);
		btnVincular.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled selection returns null, so the confirmation below is never asked.
				ClienteFornecedor cliente = DialogHelper.openClientesSelectionDialog();
				// Only after a client is chosen and the update is confirmed is the link set and
				// the dialog closed; cancelling either leaves the order as it was.
				if (cliente != null && MessageHelper.openConfirm("Os dados do cliente no Pró-Vendas serão atualizados. Deseja continuar?")) {
					pedido.getCliente().setClienteEcf(cliente);
					okPressed();
				}
			}
		});
		formToolkit.adapt(btnVincular, true, true);
		btnVincular.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnVincular.setText("Vincular");
		
		final Button btnCadastrar = new Button(compositeBotoes, SWT.NONE);
		btnCadastrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The registration dialog starts from convertCliente of the Pró-Vendas client, so
				// edits already written into it by the bindings are carried over.
				ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(integracao.convertCliente(pedido.getCliente()));
				// Only an OK result links the returned client and closes this dialog; cancelling
				// keeps this dialog open.
				if (dialog.open() == VelvonorDialog.OK) {
					ClienteFornecedor clifor = dialog.getClienteFornecedor();
					pedido.getCliente().setClienteEcf(clifor);
					okPressed();
				}
			}
		});
		formToolkit.adapt(btnCadastrar, true, true);
		btnCadastrar.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnCadastrar.setText("Cadastrar");
	}
	
	/**
	 * Binds eight text fields to the client's properties by name. With null strategies the widgets
	 * start from the client's values, and edits in them are written back to pedido.getCliente().
	 */
	protected DataBindingContext initDataBindingsCliente() {
		DataBindingContext bindingContext = new DataBindingContext();
		final IObservableValue<Object> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNome);
		// Property names are resolved by bean introspection when binding, so each must match the
		// client's accessors exactly, for example cpf_cnpj.
		final IObservableValue<String> nomeClienteProVendasObserveValue = PojoProperties.value("nome").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCpfCnpj);
		final IObservableValue<String> cpfCnpjClienteProVendasObserveValue = PojoProperties.value("cpf_cnpj").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfCnpjClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTelefone);
		final IObservableValue<String> telefoneClienteProVendasObserveValue = PojoProperties.value("telefone").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmail);
		final IObservableValue<String> emailClienteProVendasObserveValue = PojoProperties.value("email").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		final IObservableValue<String> cepClienteProVendasObserveValue = PojoProperties.value("cep").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		final IObservableValue<String> enderecoClienteProVendasObserveValue = PojoProperties.value("endereco").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumero);
		final IObservableValue<String> numeroClienteProVendasObserveValue = PojoProperties.value("numero").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroClienteProVendasObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		final IObservableValue<String> bairroClienteProVendasObserveValue = PojoProperties.value("bairro").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroClienteProVendasObserveValue, null, null);
		
		return bindingContext;
	}

	/**
	 * Binds the seller name only when the order has a seller; otherwise the field stays empty and
	 * the link goes through setVendedorInformado.
	 */
	protected DataBindingContext initDataBindingsVendedor() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		// The guard avoids observing a null bean when getVendedor returns null.
		if (pedido.getVendedor() != null) {
			final IObservableValue<Object> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
			// The seller is read through its name property, not nome as used for the client.
			final IObservableValue<String> vendedorPedidoObserveValue = PojoProperties.value("name").observe(pedido.getVendedor());
			bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorPedidoObserveValue, null, null);
		}
		
		return bindingContext;
	}
	/**
	 * Header bindings used for every tipo: the order's numero and the client's nome, shown in the
	 * read-only header fields.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		final IObservableValue<Object> observeTextTxtNumeroPedidoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumeroPedido);
		// Binding to the order's numero property fills the header field as soon as the binding is
		// made.
		final IObservableValue<String> numeroPedidoObserveValue = PojoProperties.value("numero").observe(pedido);
		bindingContext.bindValue(observeTextTxtNumeroPedidoObserveWidget, numeroPedidoObserveValue, null, null);
		
		final IObservableValue<Object> observeTextTxtCLientePedidoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCLientePedido);
		// In the client section, both the header and the name field observe the client's nome.
		// Plain POJO observables do not react to changes made elsewhere, so the header keeps the
		// name it had when bound.
		final IObservableValue<String> nomePedidogetClienteObserveValue = PojoProperties.value("nome").observe(pedido.getCliente());
		bindingContext.bindValue(observeTextTxtCLientePedidoObserveWidget, nomePedidogetClienteObserveValue, null, null);
		
		return bindingContext;
	}


}
