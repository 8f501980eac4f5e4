/*
 * Gathers the filters for a delivery report: a date period, print type, origin (counter and/or
 * delivery), report model, and optional courier, customer and cash-register filters. Widgets are
 * built in createDialogArea, and listeners keep the chosen entities in fields as the user picks or
 * clears them. Picking a cash register through caixaExiste loads it, fills both date choosers from
 * its opening and closing dates and locks them. okPressed snapshots dates, checkboxes and the
 * print-type selection into fields. It accepts the dialog when a full period or a cash register is
 * present. Callers read the results through the getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosDeliveryEntregasDialog extends VelvonorDialog {

	private Text txtEntregador;
	private Text txtCaixa;
	/**
	 * Null until a courier is chosen; the clear button puts it back to null.
	 */
	private Entregador entregador = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Button btnBalcao;
	/**
	 * Set only when caixaExiste finds the typed number, or through setCaixa. A non-null value lets
	 * okPressed accept the dialog even without dates.
	 */
	private Caixa caixa;
	private Button btnLimparCaixa;
	private Button btnSelecionarCaixa;
	/**
	 * isBalcao, isDelivery and tipoImp are copied from the widgets only in okPressed.
	 * isRelatorioSimpli is instead kept up to date by the radio listeners.
	 */
	private boolean isBalcao;	
	private boolean isDelivery;	
	private boolean isRelatorioSimpli;
	private Button btnDelivery;
	/**
	 * Creates the form sections and adapts widgets to its look; bound to the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ComboViewer cvTipo;
	private TipoImpressoraEnum tipoImp;	
	private Text txtCliente;
	protected ClienteFornecedor clienteFornecedor;



	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ParametrosDeliveryEntregasDialog(Shell parentShell) {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Two columns put Período beside Tipo impressão, then Origem beside Modelo, then Filtros
		// below.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnDialog = formToolkit.createSection(container,	Section.TITLE_BAR);
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		GridData gd_sctnDialog = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnDialog.widthHint = 293;
		sctnDialog.setLayoutData(gd_sctnDialog);
		formToolkit.paintBordersFor(sctnDialog);
		
		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight cells make one row: label (1) + start chooser spanning 5 + label (1) + end chooser
		// (1).
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(compositeArea, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeArea, TipoDateChooser.FIM);
				
		Section sctnTipImp = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTipImp.setTouchEnabled(true);
		sctnTipImp.setText("Tipo impressão");
		sctnTipImp.setExpanded(true);
		GridData gd_sctnTipoImp = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnTipoImp.widthHint = 90;
		sctnTipImp.setLayoutData(gd_sctnTipoImp);
		formToolkit.paintBordersFor(sctnTipImp);
		
		Composite compositeTipoImp = formToolkit.createComposite(sctnTipImp, SWT.NONE);
		sctnTipImp.setClient(compositeTipoImp);
		formToolkit.paintBordersFor(compositeTipoImp);
		// Six cells make one row: the label spans 2 and the combo spans 4.
		compositeTipoImp.setLayout(new GridLayout(6, false));
		
		Label lblTipo = new Label(compositeTipoImp, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblTipo.setText("Tipo");
						
		cvTipo = new ComboViewer(compositeTipoImp, SWT.READ_ONLY);
		Combo comboTipo = cvTipo.getCombo();
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();				
			}
		});
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(TipoImpressoraEnum.getTipoImpressaoSEM58mm());
		
		// The print type stays locked to the first entry until Simplificado is chosen.
		comboTipo.setEnabled(false);
		// Selecting index 0 guarantees okPressed reads an element even while the combo is
		// disabled.
		comboTipo.select(0);		
			
		Section sctnOrigem = formToolkit.createSection(container,	Section.TITLE_BAR);
		
		GridData gdSctnOrigem = new GridData(SWT.FILL,SWT.FILL, false, false, 1, 1);
		gdSctnOrigem.heightHint = 57;
		gdSctnOrigem.widthHint = 326;
		sctnOrigem.setLayoutData(gdSctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
		twlCompositeOrigem.numColumns = 13;
		// Thirteen columns keep both checkboxes on one row; the empty labels after them only take
		// up cells.
		compositeOrigem.setLayout(twlCompositeOrigem);
		
		btnBalcao = new Button(compositeOrigem, SWT.CHECK);		
		btnBalcao.setSelection(true);
		btnBalcao.setText("Balcão");
				
		btnDelivery = new Button(compositeOrigem, SWT.CHECK);
		btnDelivery.setSelection(true);
		btnDelivery.setText("Delivery");
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		
		Section sctnModelo = formToolkit.createSection(container,	Section.TITLE_BAR);
		
		GridData gdSctnModelo = new GridData(SWT.FILL,SWT.FILL, false, false, 1, 1);
		gdSctnModelo.heightHint = 57;
		gdSctnModelo.widthHint = 149;
		sctnModelo.setLayoutData(gdSctnModelo);
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		sctnModelo.setExpanded(true);
		
		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		TableWrapLayout twlCompositeModelo = new TableWrapLayout();
		twlCompositeModelo.numColumns = 13;
		compositeModelo.setLayout(twlCompositeModelo);
		
		final Button rdSimplificado = new Button(compositeModelo, SWT.RADIO);
		rdSimplificado.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires this when the radio becomes unselected. The flag is therefore
				// read from getSelection rather than set to true.
				comboTipo.setEnabled(true);				
				isRelatorioSimpli = rdSimplificado.getSelection();
			}
		});
		rdSimplificado.setText("Simplificado");
		formToolkit.adapt(rdSimplificado, true, true);
		
		Button rdDetalhado = new Button(compositeModelo, SWT.RADIO);
		rdDetalhado.setText("Detalhado");
		rdDetalhado.setSelection(true);
		rdDetalhado.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check skips the event SWT sends when this radio loses its selection. Only a
				// real switch to Detalhado resets the input, disables the combo and reselects
				// index 0.
				if (rdDetalhado.getSelection()) {
					isRelatorioSimpli = rdSimplificado.getSelection();
					cvTipo.setContentProvider(ArrayContentProvider.getInstance());
					cvTipo.setInput(TipoImpressoraEnum.getTipoImpressaoSEM58mm());
					
					comboTipo.setEnabled(false);
					comboTipo.select(0);
				}
			}
		});
		formToolkit.adapt(rdDetalhado, true, true);
		
		Section sctnVendedorCliente = formToolkit.createSection(container,	
				Section.TITLE_BAR);
		// Spans 6 columns although the container has 2.
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP,true, false, 6, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Filtros");
		sctnVendedorCliente.setExpanded(true);
		

		Composite composite2 = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(composite2);
		formToolkit.paintBordersFor(composite2);
		sctnVendedorCliente.setClient(composite2);
		// Seven cells per row: for the courier row, label (1) + text spanning 3 + search + clear +
		// empty label = 7; the customer row repeats the pattern.
		composite2.setLayout(new GridLayout(7, false));

		Label lblVendedor = new Label(composite2, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Entregador");

		txtEntregador = new Text(composite2, SWT.BORDER);
		GridData gd_txtEntregador = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtEntregador.widthHint = 110;
		txtEntregador.setLayoutData(gd_txtEntregador);
		txtEntregador.setEnabled(false);

		Button btnSelecionarEntregador = new Button(composite2, SWT.NONE);
		btnSelecionarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Offers every courier from the service. The text refresh shows an empty field if
				// the result is null.
				entregador = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
				atualizarTextoEntregador();
			}
		});
		btnSelecionarEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarEntregador, true, true);

		Button btnLimparEntregador = new Button(composite2, SWT.NONE);
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				entregador = null;
				atualizarTextoEntregador();
			}
		});
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparEntregador, true, true);
		new Label(composite2, SWT.NONE);
		
		Label lblCliente = new Label(composite2, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(composite2, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtCliente.widthHint = 110;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionarCliente = new Button(composite2, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns replaces the current customer, and the
				// text refresh handles null as an empty field.
				clienteFornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoClienteFornecedor();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCliente, true, true);

		Button btnLimparCliente = new Button(composite2, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clienteFornecedor = null;
				atualizarTextoClienteFornecedor();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		new Label(composite2, SWT.NONE);
		
		Label lblCaixa = new Label(composite2, SWT.NONE);
		lblCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaixa, true, true);
		lblCaixa.setText("Nº Caixa ");

		txtCaixa = new Text(composite2, SWT.BORDER);
		// Leaving the field validates the typed number at once, so the date choosers follow the
		// cash register before OK is pressed.
		txtCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				caixaExiste();
			}
		});

		txtCaixa.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// only digits; empty text (e.g. clearing the field) is allowed
				if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL && !e.text.isEmpty()) {
					// Only the first character of the inserted text is tested. Typing one digit at
					// a time therefore passes, and a letter is refused.
					if (!Character.isDigit(e.text.charAt(0))) {
						e.doit = false;
					}
				}

			}
		});
		GridData gd_txtCaixa = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_txtCaixa.widthHint = 100;
		txtCaixa.setLayoutData(gd_txtCaixa);
		formToolkit.adapt(txtCaixa, true, true);

		btnSelecionarCaixa = new Button(composite2, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
				// On OK the chosen number is written to the field and validated the same way as a
				// typed one.
				if (sel.open() == Window.OK) {
					txtCaixa.setText(sel.getCaixaSelecionado());
					caixaExiste();
				}
			}
		});
		formToolkit.adapt(btnSelecionarCaixa, true, true);
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparCaixa = new Button(composite2, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the cash-register filter so okPressed again requires both dates.
				caixa = null;
				txtCaixa.setText("");
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);
		
		// The cash-register row fills 6 of 7 cells, so the first empty label completes it and the
		// other seven fill a further row.
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		new Label(composite2, SWT.NONE);
		
		return area;
	}
	
	/**
	 * Shows the courier's name, or blanks the field when none is set.
	 */
	protected void atualizarTextoEntregador() {
		txtEntregador.setText(entregador != null ? entregador.getNome() : "");		
	}
	
	/**
	 * Shows the customer's code and description, or blanks the field when none is set.
	 */
	protected void atualizarTextoClienteFornecedor() {
		txtCliente.setText(clienteFornecedor != null ? clienteFornecedor.getCodigoDescricao() : "");
	}

	/**
	 * Looks up the cash register typed in txtCaixa. On a hit it locks both choosers with the
	 * register's opening and closing dates, stores it and clears the error. On a miss it shows an
	 * error, unlocks the choosers and returns false.
	 */
	private boolean caixaExiste() {
		if (!this.txtCaixa.getText().isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				// Digits only reach here because of the verify listener. A number beyond the long
				// range still throws and ends in the catch below.
				Caixa cx = caixaService.find(Long.parseLong(this.txtCaixa.getText()));
				if (cx != null) {
					// Locking the choosers keeps the period tied to the loaded cash register.
					this.dtInicial.setEnabled(false);
					this.dtFinal.setEnabled(false);
					this.dtInicial.setValue(cx.getDataAbertura());
					this.dtFinal.setValue(cx.getDataFechamento());
					this.caixa = cx;
					setErrorMessage(null);
					return true;
				} else {
					this.setErrorMessage("Caixa não Encontrado");
					this.dtInicial.setEnabled(true);
					this.dtFinal.setEnabled(true);
					return false;
				}
			} catch (Exception ex) {
				// Any failure, including parsing or the service call, is reported by notification
				// and falls through to return true.
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
			}
		}
		// Empty text and handled errors both report true.
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(568, 447);
	}


	@Override
	protected void okPressed() {
		// Snapshots every widget value into fields before validating, because the getters are read
		// after the widgets are gone.
		setarData();
		isDelivery = btnDelivery.getSelection();
		isBalcao = btnBalcao.getSelection();
		// Reads the combo's selected element even when the combo is disabled, which is index 0
		// while Detalhado is chosen.
		tipoImp = (TipoImpressoraEnum) SelectionHelper.getObject(cvTipo.getSelection());
		
		// Accepts either a full period or a cash register. For example, with no start date but a
		// found register, the condition is false and the dialog closes.
		if ((dataInicial == null || dataFinal == null) && caixa == null ) {
			setErrorMessage("Informe o período");
		} else {
			super.okPressed();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Sets the window's own title bar text, separate from getTitleDialog's string.
		newShell.setText("Relatório de vendas");
		super.configureShell(newShell);
	}

	/**
	 * Copies whatever the choosers hold, including dates filled in by caixaExiste.
	 */
	private void setarData() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	/**
	 * These getters return what okPressed or the listeners last stored; values are only complete
	 * after OK.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	/**
	 * Writes only the field; txtCaixa and the choosers are not updated.
	 */
	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	public Entregador getEntregador() {
		return entregador;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public boolean isBalcao() {
		return isBalcao;
	}

	/**
	 * These setters write only the fields. okPressed overwrites isBalcao, isDelivery and tipoImp
	 * from the widgets, and the radio listeners overwrite isRelatorioSimpli.
	 */
	public void setBalcao(boolean isBalcao) {
		this.isBalcao = isBalcao;
	}

	public TipoImpressoraEnum getTipoImp() {
		return tipoImp;
	}

	public void setTipoImp(TipoImpressoraEnum tipoImp) {
		this.tipoImp = tipoImp;
	}

	public boolean isDelivery() {
		return isDelivery;
	}

	public void setDelivery(boolean isDelivery) {
		this.isDelivery = isDelivery;
	}

	public boolean isRelatorioSimpli() {
		return isRelatorioSimpli;
	}

	public void setRelatorioSimpli(boolean isRelatorioSimpli) {
		this.isRelatorioSimpli = isRelatorioSimpli;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de entregas";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os filtros para gerar o relatório";		
	}

	@Override
	public Image getImageDialog() {		
		return null;
	}	
}
