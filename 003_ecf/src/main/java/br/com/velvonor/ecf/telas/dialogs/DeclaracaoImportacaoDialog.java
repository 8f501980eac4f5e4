/*
 * Builds and runs a dialog that edits one import declaration for an invoice. It covers document
 * and exporter data, the intermediation type and acquirer, clearance place, state and date,
 * customs values, and the list of additions. createDialogArea lays out the widgets section by
 * section and ends with updateDatabind, which creates JFace bindings that write the text fields,
 * combos and checkbox straight into the declaration object given to the constructor. Choosing a
 * state through selecionarEstado sets it on the model and rebuilds the bindings so the disabled
 * state fields show it. Additions are edited through AdicaoDialog, and okPressed checks the
 * mandatory fields before the dialog may close.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.Adicao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DeclaracaoImportacaoDialog extends VelvonorDialog {
	/**
	 * Recreated by updateDatabind each time a state is chosen; null until createDialogArea
	 * finishes, so update() must not be called before the dialog area exists.
	 */
	private DataBindingContext bindingContext;
	private Text txtNumeroDocumentoDi;
	private Text txtLocalDesembaraco;
	private Text txtEstado;
	private Text txtDataDesembaraco;
	private Text txtCodExportador;
	/**
	 * These default instances are replaced by the constructor's arguments before any widget is
	 * built, so the dialog always edits the caller's objects.
	 */
	private DeclaracaoImportacao declaracaoImportacao = new DeclaracaoImportacao();
	private NotaFiscal notaFiscal = new NotaFiscal();
	private TableViewer tvAdicoes;
	/**
	 * Transport-mode codes held as strings, the same form the combo selection writes into
	 * tipoViaTransp; the label provider maps "1" to "9" to names and everything else, here "10",
	 * to the last label.
	 */
	private List<String> viasTransporte = Arrays.asList("1","2","3","4","5","6","7","8","9","10");
	private Text txtBaseCalculo;
	private Text txtDespAduaneira;
	private Text txtImportacao;
	private Text txtIof;
	private ComboViewer cvViaTransporte;
	private Text txtValorAfrmm;
	private Text txtCnpjAdqEncom;
	private Text txtEstadoAdquirenteEncomendador;
	private ComboViewer cvTipoIntermediacao;
	private Button btnSelecionarEstadoAdqEncomendante;
	/**
	 * Created only when the invoice's CFOP code starts with "3", otherwise it stays null, which is
	 * why isProdutoMarcadoExportadorDI and initDataBinding both guard it.
	 */
	private Button btnExportarDadosParaTodosProd;
	/**
	 * One toolkit on the default display; every adapt call below gives a widget the forms look and
	 * paint style of the sections that hold it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	
	/**
	 * Keeps references, not copies: the bindings and the addition buttons change this declaration
	 * in place, so the caller sees edits even before OK is pressed.
	 */
	public DeclaracaoImportacaoDialog(DeclaracaoImportacao declaracao,NotaFiscal notaFiscal) {
		this.declaracaoImportacao = declaracao;
		this.notaFiscal = notaFiscal;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		// A four-column grid: most rows are right-aligned label plus field pairs, and each section
		// below spans all four columns.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		GridData gdContainer = new GridData(SWT.FILL, SWT.FILL, true, true,1,1);
		// The container fills horizontally but does not take extra height; the additions section
		// is the part meant to stretch.
		gdContainer.grabExcessVerticalSpace = false;
		container.setLayoutData(gdContainer);
		
		Label lblNumeroDoDocumento = new Label(container, SWT.NONE);
		lblNumeroDoDocumento.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroDoDocumento, true, true);
		lblNumeroDoDocumento.setText("Número do documento");
				
		txtNumeroDocumentoDi = new Text(container, SWT.BORDER);
		txtNumeroDocumentoDi.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumeroDocumentoDi, true, true);
				
		Label lblCdigoDoExportador = new Label(container, SWT.NONE);
		lblCdigoDoExportador.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoDoExportador, true, true);
		lblCdigoDoExportador.setText("Código do exportador");
				
		txtCodExportador = new Text(container, SWT.BORDER);
		txtCodExportador.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCodExportador, true, true);
		
		GridData gdTxtDataRegistro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataRegistro.widthHint = 76;
		
		Label lblTipoIntermediacao = new Label(container, SWT.NONE);
		lblTipoIntermediacao.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoIntermediacao, true, true);
		lblTipoIntermediacao.setText("Tipo intermediação");
		// Read-only so only the three codes can be chosen; the selection, not the label, is what
		// the binding stores in tipoIntermedio.
		cvTipoIntermediacao = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoIntermediacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoIntermediacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Codes "1" and "2" get their own labels; any other element, which here can only
				// be "3", falls through to "encomendada".
				if(element.toString().equalsIgnoreCase("1")){
					return "por conta própria";
				}else if(element.toString().equalsIgnoreCase("2")){
					return "por conta e ordem";
				}else{
					return "encomendada";
				}
			}
		});
		cvTipoIntermediacao.setInput(Arrays.asList("1","2","3"));
		
		Combo comboTipoIntermediacao = cvTipoIntermediacao.getCombo();
		comboTipoIntermediacao.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboTipoIntermediacao, true, true);
		comboTipoIntermediacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any change of intermediation type clears and disables the CNPJ field and the
				// state button. They are enabled again only when the chosen intermediation is not
				// "1" (por conta própria), the only types with an acquirer or ordering party.
				txtCnpjAdqEncom.setText("");
				txtCnpjAdqEncom.setEnabled(false);
				btnSelecionarEstadoAdqEncomendante.setEnabled(false);
				if(!declaracaoImportacao.getTipoIntermedio().equalsIgnoreCase("1")){
					btnSelecionarEstadoAdqEncomendante.setEnabled(true);
					txtCnpjAdqEncom.setEnabled(true);
				}
			}
		});
		
		Label lblViaDeTransporte = new Label(container, SWT.NONE);
		lblViaDeTransporte.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblViaDeTransporte, true, true);
		lblViaDeTransporte.setText("Via de transporte");
		// Read-only combo fed from viasTransporte; the binding stores the selected code string,
		// for example "1", in tipoViaTransp.
		cvViaTransporte = new ComboViewer(container, SWT.READ_ONLY);
		cvViaTransporte.setContentProvider(ArrayContentProvider.getInstance());
		cvViaTransporte.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element.toString().equalsIgnoreCase("1")){
					return "Maritima";
				}else if(element.toString().equalsIgnoreCase("2")){
					return "Fluvial";
				}else if(element.toString().equalsIgnoreCase("3")){
					return "Lacustre";
				}else if(element.toString().equalsIgnoreCase("4")){
					return "Aerea";
				}else if(element.toString().equalsIgnoreCase("5")){
					return "Postal";
				}else if(element.toString().equalsIgnoreCase("6")){
					return "Ferroviaria";
				}else if(element.toString().equalsIgnoreCase("7")){
					return "Rodoviaria";
				}else if(element.toString().equalsIgnoreCase("8")){
					return "Conduto";
				}else if(element.toString().equalsIgnoreCase("9")){
					return "Meios Próprios";
				}else{
					return "Entrada/Saída Ficta";
				}
			}
		});
		cvViaTransporte.setInput(viasTransporte);
		
				Combo comboViaTransporte = cvViaTransporte.getCombo();
				GridData gdComboViaTransporte = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
				gdComboViaTransporte.widthHint = 115;
				comboViaTransporte.setLayoutData(gdComboViaTransporte);
				formToolkit.adapt(comboViaTransporte, true, true);
				comboViaTransporte.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Clearing the text first and then setting ZERO leaves the model at ZERO
						// whatever the text converter makes of an empty string. With via "1"
						// okPressed rejects a zero AFRMM, so changing the mode forces the value to
						// be typed again.
						txtValorAfrmm.setText("");
						declaracaoImportacao.setValorAFRMM(BigDecimal.ZERO);
					}
				});
				
						// The acquirer or ordering party section spans all four container columns;
						// its inner grid has five columns for CNPJ label and field, state label
						// and field, and the button.
						Section sctnAdquirenteOuEncomendante = formToolkit.createSection(container, Section.TITLE_BAR);
						sctnAdquirenteOuEncomendante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
						formToolkit.paintBordersFor(sctnAdquirenteOuEncomendante);
						sctnAdquirenteOuEncomendante.setText("Adquirente ou Encomendante");
						
						Composite compositeAdquirenteEncomendante = formToolkit.createComposite(sctnAdquirenteOuEncomendante, SWT.NONE);
						formToolkit.paintBordersFor(compositeAdquirenteEncomendante);
						sctnAdquirenteOuEncomendante.setClient(compositeAdquirenteEncomendante);
						compositeAdquirenteEncomendante.setLayout(new GridLayout(5, false));
						
						Label lblCnpjAdqEncomend = new Label(compositeAdquirenteEncomendante, SWT.NONE);
						lblCnpjAdqEncomend.setLayoutData(
								new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
						formToolkit.adapt(lblCnpjAdqEncomend, true, true);
						lblCnpjAdqEncomend.setText("CNPJ");
						
						txtCnpjAdqEncom = new Text(compositeAdquirenteEncomendante, SWT.BORDER);
						GridData gdTxtCnpjAdqEncom = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
						gdTxtCnpjAdqEncom.widthHint = 104;
						txtCnpjAdqEncom.setLayoutData(gdTxtCnpjAdqEncom);
						formToolkit.adapt(txtCnpjAdqEncom, true, true);
								
						Label lblEstadoAdqEncom = new Label(compositeAdquirenteEncomendante, SWT.NONE);
						lblEstadoAdqEncom.setLayoutData(
								new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
						formToolkit.adapt(lblEstadoAdqEncom, true, true);
						lblEstadoAdqEncom.setText("Estado");
								
						// Disabled because the state can only be set through the button; the field
						// just shows estadoAdquirente.nomeSiglaEstado through its binding.
						txtEstadoAdquirenteEncomendador = new Text(compositeAdquirenteEncomendante, SWT.BORDER);
						txtEstadoAdquirenteEncomendador.setEnabled(false);
						txtEstadoAdquirenteEncomendador.setLayoutData(
								new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
						formToolkit.adapt(txtEstadoAdquirenteEncomendador, true, true);
								
								btnSelecionarEstadoAdqEncomendante = new Button(compositeAdquirenteEncomendante, SWT.NONE);
								btnSelecionarEstadoAdqEncomendante.setText("Selecionar");
								btnSelecionarEstadoAdqEncomendante.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										// Returns null when the list dialog is cancelled, in which
										// case the model is left as it was.
										Estado estado = selecionarEstado();
										if(estado != null){
											declaracaoImportacao.setEstadoAdquirente(estado);
											// POJO observables do not notice setter calls, so the
											// bindings are disposed and rebuilt; the new bindings
											// push the model into the widgets, and the state field
											// then shows the new name.
											updateDatabind();
										}
									}
								});
								btnSelecionarEstadoAdqEncomendante.setImage(ImageEnum.ICONE_BUSCAR.getImage());
								formToolkit.adapt(btnSelecionarEstadoAdqEncomendante, true, true);
						
								Section sctnDesembracao = formToolkit.createSection(container, Section.TITLE_BAR);
								sctnDesembracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
								formToolkit.paintBordersFor(sctnDesembracao);
								sctnDesembracao.setText("Desembaraço");
								
								Composite compositeDesembracao = formToolkit.createComposite(sctnDesembracao, SWT.NONE);
								formToolkit.paintBordersFor(compositeDesembracao);
								sctnDesembracao.setClient(compositeDesembracao);
								// Six columns: Local label, Local field spanning two, State label,
								// state field and button make the first row; Data, the date field,
								// the three-column checkbox and a filler label make the second.
								compositeDesembracao.setLayout(new GridLayout(6, false));
								
								Label lblLocal = new Label(compositeDesembracao, SWT.NONE);
								lblLocal.setLayoutData(
										new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
								formToolkit.adapt(lblLocal, true, true);
								lblLocal.setText("Local");
						
								txtLocalDesembaraco = new Text(compositeDesembracao, SWT.BORDER);
								txtLocalDesembaraco.setLayoutData(
										new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
								formToolkit.adapt(txtLocalDesembaraco, true, true);
								
								Label lblEstado = new Label(compositeDesembracao, SWT.NONE);
								lblEstado.setLayoutData(
										new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
								formToolkit.adapt(lblEstado, true, true);
								lblEstado.setText("Estado");
								
								txtEstado = new Text(compositeDesembracao, SWT.BORDER);
								// Shown through the nested binding path
								// estadoDesembaraco.nomeSiglaEstado and changed only through the
								// button next to it.
								txtEstado.setEnabled(false);
								txtEstado.setLayoutData(
										new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
								formToolkit.adapt(txtEstado, true, true);
												
										Button btnSelecionarEstado = new Button(compositeDesembracao, SWT.NONE);
										btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
											@Override
											public void widgetSelected(SelectionEvent e) {
												Estado estado = selecionarEstado();
												if(estado != null){
													// The state is set on the model before the rebind,
													// so the rebuilt bindings fill the disabled state
													// field from it.
													declaracaoImportacao.setEstadoDesembaraco(estado);
													txtDataDesembaraco.forceFocus();
													updateDatabind();
												}
											}
										});
										btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
										btnSelecionarEstado.setText("Selecionar");
										formToolkit.adapt(btnSelecionarEstado, true, true);
										
												Label lblData = new Label(compositeDesembracao, SWT.NONE);
												lblData.setLayoutData(
														new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
												formToolkit.adapt(lblData, true, true);
												lblData.setText("Data");
										
												// The adapter builds a date chooser and hands back
												// its text control; the binding turns that text into
												// dataDesembraco with DataBindHelper's date
												// converters.
												txtDataDesembaraco = new DateChooserComboAdapter(compositeDesembracao, SWT.BORDER).getControl();
										
												txtDataDesembaraco.setLayoutData(
														new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
												formToolkit.adapt(txtDataDesembaraco, true, true);
												
														// The same CFOP test guards the checkbox binding in
														// initDataBinding; the two must stay in step or the
														// binding would observe a null widget. The checkbox
														// is disabled as soon as any declaration on the
														// invoice's items already carries the flag.
														if(notaFiscal != null && notaFiscal.getCfop().getCodigo().substring(0, 1).equals("3")){
															btnExportarDadosParaTodosProd = new Button(compositeDesembracao, SWT.CHECK);
															btnExportarDadosParaTodosProd.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
															btnExportarDadosParaTodosProd.setEnabled(isProdutoMarcadoExportarDIParaTodosProd());
															formToolkit.adapt(btnExportarDadosParaTodosProd, true, true);
															btnExportarDadosParaTodosProd.setText("Exportar dados para todos os produtos");
														}
														
																// Fills the last grid cell of the date row so the
																// six-column layout stays aligned.
																new Label(compositeDesembracao, SWT.NONE);
		
										Section sctnValores = formToolkit.createSection(container, Section.TITLE_BAR);
										sctnValores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
										formToolkit.paintBordersFor(sctnValores);
										sctnValores.setText("Valores");
										
										Composite compositeValores = formToolkit.createComposite(sctnValores, SWT.NONE);
										formToolkit.paintBordersFor(compositeValores);
										sctnValores.setClient(compositeValores);
										// Four columns of label and money field pairs: Base and
										// II, then customs expenses and IOF, then AFRMM followed
										// by two filler labels that close the third row.
										compositeValores.setLayout(new GridLayout(4, false));
										
										Label lblBaseDeClculo = new Label(compositeValores, SWT.NONE);
										lblBaseDeClculo.setLayoutData(
												new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
										formToolkit.adapt(lblBaseDeClculo, true, true);
										lblBaseDeClculo.setText("Base de cálculo");
										
										// MoneyTextField is used for all five values, and each one
										// is bound with the string-to-BigDecimal converters from
										// DataBindHelper.
										txtBaseCalculo = new MoneyTextField(compositeValores, SWT.BORDER);
										GridData gdTxtBaseCalculo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
										gdTxtBaseCalculo.widthHint = 100;
										txtBaseCalculo.setLayoutData(gdTxtBaseCalculo);
										formToolkit.adapt(txtBaseCalculo, true, true);
												
												Label lblImpostoDeImportao = new Label(compositeValores, SWT.NONE);
												lblImpostoDeImportao.setLayoutData(
														new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
												formToolkit.adapt(lblImpostoDeImportao, true, true);
												lblImpostoDeImportao.setText("Imposto de importação");
												
												txtImportacao = new MoneyTextField(compositeValores, SWT.BORDER);
												GridData gdTxtImportacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
												gdTxtImportacao.widthHint = 100;
												txtImportacao.setLayoutData(gdTxtImportacao);
												formToolkit.adapt(txtImportacao, true, true);
														
														Label lblDesepesasAduaneiras = new Label(compositeValores, SWT.NONE);
														lblDesepesasAduaneiras.setLayoutData(
																new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
														formToolkit.adapt(lblDesepesasAduaneiras, true, true);
														lblDesepesasAduaneiras.setText("Desepesas aduaneiras");
														
														txtDespAduaneira = new MoneyTextField(compositeValores, SWT.BORDER);
														GridData gdTxtDespAduaneira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
														gdTxtDespAduaneira.widthHint = 100;
														txtDespAduaneira.setLayoutData(gdTxtDespAduaneira);
														formToolkit.adapt(txtDespAduaneira, true, true);
																
																Label lblIof = new Label(compositeValores, SWT.NONE);
																lblIof.setLayoutData(
																		new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																formToolkit.adapt(lblIof, true, true);
																lblIof.setText("IOF");
																
																txtIof = new MoneyTextField(compositeValores, SWT.BORDER);
																GridData gdTxtIof = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
																gdTxtIof.widthHint = 100;
																txtIof.setLayoutData(gdTxtIof);
																formToolkit.adapt(txtIof, true, true);
																
																		Label lblValorAfrmm = new Label(compositeValores, SWT.NONE);
																		lblValorAfrmm.setLayoutData(
																				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																		formToolkit.adapt(lblValorAfrmm, true, true);
																		lblValorAfrmm.setText("Valor AFRMM");
																		
																		txtValorAfrmm = new MoneyTextField(compositeValores, SWT.BORDER);
																		GridData gdTxtValorAfrmm = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
																		gdTxtValorAfrmm.widthHint = 85;
																		txtValorAfrmm.setLayoutData(gdTxtValorAfrmm);
																		formToolkit.adapt(txtValorAfrmm, true, true);
																		
																				new Label(compositeValores, SWT.NONE);
																				
																						new Label(compositeValores, SWT.NONE);
						
																				Section sctnAdicoes = formToolkit.createSection(container, Section.TITLE_BAR);
																				// The only section that grabs extra vertical space,
																				// so the additions table takes what is left of the
																				// dialog's height.
																				sctnAdicoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
																				formToolkit.paintBordersFor(sctnAdicoes);
																				sctnAdicoes.setText("Adições");
																				
																				Composite compositeAdicoes = formToolkit.createComposite(sctnAdicoes, SWT.NONE);
																				formToolkit.paintBordersFor(compositeAdicoes);
																				sctnAdicoes.setClient(compositeAdicoes);
																				// Two columns: the Add and Remove buttons side by
																				// side, with the table below spanning both.
																				compositeAdicoes.setLayout(new GridLayout(2, false));
																				
																						Button btnAdicionar = new Button(compositeAdicoes, SWT.NONE);
																						btnAdicionar.addSelectionListener(new SelectionAdapter() {
																							@Override
																							public void widgetSelected(SelectionEvent e) {
																								// A fresh Adicao is edited; only on OK does it get
																								// its back-reference to this declaration and join
																								// the list. Cancel discards it.
																								AdicaoDialog dialog = new AdicaoDialog(new Adicao());
																								if(dialog.open() == AdicaoDialog.OK){
																									Adicao adicao = dialog.getAdicao();
																									adicao.setDeclaracaoImportacao(declaracaoImportacao);
																									declaracaoImportacao.adicionarAdicao(adicao);
																								}
																								// The table's input is the declaration's own list,
																								// so a refresh is enough to show an added or removed
																								// entry.
																								tvAdicoes.refresh();
																							}
																						});
																						btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
																						btnAdicionar.setText("Adicionar");
																						formToolkit.adapt(btnAdicionar, true, true);
																						
																								Button btnRemover = new Button(compositeAdicoes, SWT.NONE);
																								btnRemover.addSelectionListener(new SelectionAdapter() {
																									@Override
																									public void widgetSelected(SelectionEvent e) {
																										// Nothing selected leaves the list untouched;
																										// otherwise the addition is removed only after the
																										// user confirms.
																										Adicao selecionada = (Adicao) SelectionHelper.getObject(tvAdicoes.getSelection());
																										if(selecionada == null){
																											return;
																										}else if(MessageHelper.openConfirm("Deseja remover esta adição?")){
																											declaracaoImportacao.removerAdicao(selecionada);
																										}
																										tvAdicoes.refresh();
																									}
																								});
																						
																								btnRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
																								btnRemover.setText("Remover");
																								formToolkit.adapt(btnRemover, true, true);
																								
																								tvAdicoes = new TableViewer(compositeAdicoes, SWT.BORDER | SWT.FULL_SELECTION);
																								// Edits the double-clicked addition in its own
																								// dialog. On OK the list slot is replaced by
																								// whatever the dialog returns; on cancel the
																								// instance is passed to EntityManagerHelper.refresh.
																								tvAdicoes.addDoubleClickListener(event -> {
											// Declared outside the loop so the position found by
											// the identity search below is still available after
											// it ends.
											int i;
																										Adicao selecionada = (Adicao) SelectionHelper.getObject(tvAdicoes.getSelection());
																										if(selecionada != null){
																											// locate the position of the selected instance in the list
																											for(i = 0;i < declaracaoImportacao.getAdicoes().size() && declaracaoImportacao.getAdicoes().get(i) != selecionada;i++);
																											AdicaoDialog dialog = new AdicaoDialog(selecionada);
																											if(dialog.open() == AdicaoDialog.OK){
																												declaracaoImportacao.getAdicoes().set(i, dialog.getAdicao());
																											}else{
																											EntityManagerHelper.refresh(selecionada);
																											}
											tvAdicoes.refresh();
																										}
																								});
																								// ArrayContentProvider reads the list set as input,
																								// so every row is an Adicao and the column label
																								// providers below cast to it.
																								tvAdicoes.setContentProvider(ArrayContentProvider.getInstance());
																								Table tableAdicoes = tvAdicoes.getTable();
																								tableAdicoes.setLinesVisible(true);
																								tableAdicoes.setHeaderVisible(true);
																								tableAdicoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
																								
																										TableViewerColumn tvcNumero = new TableViewerColumn(tvAdicoes, SWT.NONE);
																										tvcNumero.setLabelProvider(new ColumnLabelProvider(){
																											@Override
																											public String getText(Object element) {
																												return ((Adicao)element).getNumeroAdicao();
																											}
																										});
																										TableColumn tcNumero = tvcNumero.getColumn();
																										tcNumero.setWidth(100);
																										tcNumero.setText("Número adição");
																												
																												TableViewerColumn tvcSequencial = new TableViewerColumn(tvAdicoes, SWT.NONE);
																												tvcSequencial.setLabelProvider(new ColumnLabelProvider(){
																													@Override
																													public String getText(Object element) {
																														return ((Adicao)element).getNumeroSequencialItem();
																													}
																												});
																												TableColumn tblclmnSequencial = tvcSequencial.getColumn();
																												tblclmnSequencial.setWidth(120);
																												tblclmnSequencial.setText("Número sequencial");
																														
																														TableViewerColumn tvcCodFabricante = new TableViewerColumn(tvAdicoes, SWT.NONE);
																														tvcCodFabricante.setLabelProvider(new ColumnLabelProvider(){
																															@Override
																															public String getText(Object element) {
																																return ((Adicao)element).getCodigoFabricante();
																															}
																														});
																														TableColumn tblclmnCdigoDoFabricante = tvcCodFabricante.getColumn();
																														tblclmnCdigoDoFabricante.setWidth(166);
																														tblclmnCdigoDoFabricante.setText("Código do fabricante");
																														
																														// The input is the live list of additions, not a
																														// copy, which is what lets the Add, Remove and
																														// double-click handlers work on the list and then
																														// just refresh.
																														if(declaracaoImportacao != null){
																															tvAdicoes.setInput(declaracaoImportacao.getAdicoes());
																														}
																														// The bindings are created last because they observe
																														// the widgets built above; moving this call earlier
																														// would bind to null fields.
																														updateDatabind();
																														return area;
	}
	
	
	/**
	 * Disposing the old context first removes its bindings and listeners, so each widget ends up
	 * with only one binding to the model after a rebuild.
	 */
	private void updateDatabind() {
		if(bindingContext != null){
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}


	/**
	 * Answers whether the export-to-all checkbox may be enabled. It returns false as soon as any
	 * declaration on any invoice item has exportarParaTodosProdutos set, and true otherwise,
	 * including when there is no invoice or no items. If the declaration being edited is already
	 * in one of those lists with the flag set, its own checkbox is disabled as well.
	 */
	private boolean isProdutoMarcadoExportarDIParaTodosProd() {
		if(notaFiscal != null){
			for(ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()){
				for(DeclaracaoImportacao declaracaoItem : item.getDeclaracoesImportacao()){
					if(declaracaoItem.isExportarParaTodosProdutos()){
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Loads every state through EstadoService on each call and shows them in a list dialog
	 * labelled "sigla - nome"; String.valueOf turns a null sigla into the text "null" instead of
	 * failing. The first selected element is returned on OK, null on cancel.
	 */
	protected Estado selecionarEstado() {
		List<Estado> estados = new EstadoService().findAll();
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider(){
			@Override
			public String getText(Object element) {
				Estado estado = (Estado) element;
				return new StringBuilder(String.valueOf(estado.getSigla())).append(" - ")
					.append(estado.getNome()).toString();
			}
		});
		elsd.setElements(estados.toArray());
		elsd.setTitle("Estados");
		elsd.setMessage("Selecione um estado");
		if(elsd.open() == ElementListSelectionDialog.OK){
			return (Estado) elsd.getFirstResult();
		}
		return null;
	}
	
	/**
	 * The AFRMM check runs whatever the export flag is. Via "1" with AFRMM 0.00 fails it, because
	 * compareTo ignores scale, so 0.00 and ZERO count as equal where equals would not. A CNPJ
	 * typed with punctuation, such as 18 characters, is rejected by the length test, so only the
	 * 14 digits pass.
	 */
	@Override
	protected void okPressed() {
		// The mandatory-field checks apply only when no declaration exports its data to all
		// products: document and clearance state for intermediation type "1", acquirer state and
		// CNPJ for the other types. Validation stops at the first missing field, and the dialog
		// stays open.
		if(declaracaoImportacao.getTipoIntermedio().equalsIgnoreCase("1") && !isProdutoMarcadoExportadorDI()){
			// Reports one missing field at a time: the error dialog opens and the method returns
			// without calling super.okPressed.
			if(declaracaoImportacao.getNumeroDocumentoDI() == null){
				new ErroDialog("Informe o número do documento").open();
				return;
			}
			if(declaracaoImportacao.getEstadoDesembaraco() == null){
				new ErroDialog("Informe o estado de desembaraço").open();
				return;
			}
		}
		if(!declaracaoImportacao.getTipoIntermedio().equalsIgnoreCase("1") && !isProdutoMarcadoExportadorDI()){
			if(declaracaoImportacao.getEstadoAdquirente() == null){
				new ErroDialog("Informe o estado do adquirente ou encomendante ").open();
				return;
			}
			if(declaracaoImportacao.getCnpjAdquirente() == null){
				new ErroDialog("Informe o CNPJ do adquirente ou encomendante").open();
				return;
			}else if(declaracaoImportacao.getCnpjAdquirente().length() != 14){
				new ErroDialog("O CNPJ do adquirente ou encomendante deve conter 14 dígitos").open();
				return;
			}
		}
		if(declaracaoImportacao.getTipoViaTransp().equalsIgnoreCase("1")){
			if(declaracaoImportacao.getValorAFRMM() == null || declaracaoImportacao.getValorAFRMM().compareTo(BigDecimal.ZERO) == 0){
				new ErroDialog("Informe o Valor AFRMM").open();
				return;
			}
		}
		super.okPressed();
	}
	
	/**
	 * True when the export-to-all checkbox exists and is ticked, or when any item declaration on
	 * the invoice already has the flag. okPressed uses it to skip the document, state and CNPJ
	 * checks in either case.
	 */
	private boolean isProdutoMarcadoExportadorDI() {
		// Reads the widget directly, so a tick counts here even though the same state is also
		// written to the model through its binding.
		if(btnExportarDadosParaTodosProd != null && btnExportarDadosParaTodosProd.getSelection()){
			return true;
		}
		for(ItemNotaFiscal itemNota : notaFiscal.getItensNotaFiscal()){
			for(DeclaracaoImportacao diInformadaItem : itemNota.getDeclaracoesImportacao()){
				if(diInformadaItem.isExportarParaTodosProdutos()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Pushes the model's current values into the widgets and redraws the table, for use after the
	 * declaration was changed by code other than these widgets. POJO observables do not notice
	 * such changes, and it needs bindingContext to exist.
	 */
	public void update(){
		bindingContext.updateTargets();
		tvAdicoes.refresh();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed size in pixels; the additions section absorbs any extra height once the user
		// resizes the dialog.
		return new Point(604, 690);
	}
	
	public DeclaracaoImportacao getDeclaracaoImportacao(){
		return declaracaoImportacao;
	}
	
	/**
	 * Each text field is bound on SWT.Modify, so every keystroke writes into the declaration. The
	 * money fields go through BigDecimal converters and the date through date converters. The
	 * state fields use nested paths that display the chosen state's name, and the two combos store
	 * their selected code strings. With null strategies each binding works both ways and first
	 * copies the model into the widget, which is how a rebuild refreshes the screen.
	 */
	protected DataBindingContext initDataBinding() {
		// Assigned to the field here and also returned, so updateDatabind's own assignment stores
		// the same context.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNumeroDocumentoDiObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroDocumentoDi);
		IObservableValue<Object> numeroDocumentoDIDeclaracaoImportacaoObserveValue = PojoProperties.value("numeroDocumentoDI").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtNumeroDocumentoDiObserveWidget, numeroDocumentoDIDeclaracaoImportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtCodExportadorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodExportador);
		IObservableValue<Object> codigoExportacaoDeclaracaoImportacaoObserveValue = PojoProperties.value("codigoExportador").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtCodExportadorObserveWidget, codigoExportacaoDeclaracaoImportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtLocalDesembaracoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalDesembaraco);
		IObservableValue<Object> localDesembaracoDeclaracaoImportacaoObserveValue = PojoProperties.value("localDesembaraco").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtLocalDesembaracoObserveWidget, localDesembaracoDeclaracaoImportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtdataDesembracoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataDesembaraco);
		IObservableValue<Object> dataDesembracoOrdemColetaObserveValue = PojoProperties.value("dataDesembraco").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtdataDesembracoObserveWidget, dataDesembracoOrdemColetaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtEstadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstado);
		// Nested path: with no estadoDesembaraco set there is no parent to read, and the disabled
		// field shows no state until one is chosen with the button.
		IObservableValue<Object> writableValueEstadoNomeObserveDetailValue = PojoProperties.value("estadoDesembaraco.nomeSiglaEstado").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtEstadoObserveWidget, writableValueEstadoNomeObserveDetailValue, null, null);
		IObservableValue<String> observeTextTxtBaseCalculoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculo);
		IObservableValue<Object> valorBaseCalculoDeclaracaoImportacaoObserveValue = PojoProperties.value("valorBaseCalculo").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtBaseCalculoObserveWidget, valorBaseCalculoDeclaracaoImportacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtDespAduaneiraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDespAduaneira);
		IObservableValue<Object> valorDespesaAduaneiraDeclaracaoImportacaoObserveValue = PojoProperties.value("valorDespesaAduaneira").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtDespAduaneiraObserveWidget, valorDespesaAduaneiraDeclaracaoImportacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtImportacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtImportacao);
		IObservableValue<Object> valorIIDeclaracaoImportacaoObserveValue = PojoProperties.value("valorII").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtImportacaoObserveWidget, valorIIDeclaracaoImportacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtIofObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIof);
		IObservableValue<Object> valorIOFDeclaracaoImportacaoObserveValue = PojoProperties.value("valorIOF").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtIofObserveWidget, valorIOFDeclaracaoImportacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtValorAfrmmObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAfrmm);
		IObservableValue<Object>valorAfrmmDeclaracaoImportacaoObserveValue = PojoProperties.value("valorAFRMM").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtValorAfrmmObserveWidget, valorAfrmmDeclaracaoImportacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		// Binds the viewer's selected element, one of the viasTransporte strings, directly to
		// tipoViaTransp with no conversion.
		IObservableValue<Object> observeTextComboTipoViaObserveWidget = ViewerProperties.singleSelection().observe(cvViaTransporte);
		IObservableValue<Object> viaTransporteDelcaracaoImportacaogetFornecedorObserveValue = PojoProperties.value("tipoViaTransp").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextComboTipoViaObserveWidget, viaTransporteDelcaracaoImportacaogetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeTextComboTipoIntermediacaoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoIntermediacao);
		IObservableValue<Object> tipoIntermediacaoDelcaracaoImportacaogetFornecedorObserveValue = PojoProperties.value("tipoIntermedio").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextComboTipoIntermediacaoObserveWidget, tipoIntermediacaoDelcaracaoImportacaogetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtcnpjAdquirenteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjAdqEncom);
		IObservableValue<Object> cnpjAdquirenteDeclaracaoImportacaoObserveValue = PojoProperties.value("cnpjAdquirente").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtcnpjAdquirenteObserveWidget, cnpjAdquirenteDeclaracaoImportacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEstadoAdquirenteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstadoAdquirenteEncomendador);
		IObservableValue<Object> writableValueEstadoAdquirenteNomeObserveDetailValue = PojoProperties.value("estadoAdquirente.nomeSiglaEstado").observe(declaracaoImportacao);
		bindingContext.bindValue(observeTextTxtEstadoAdquirenteObserveWidget, writableValueEstadoAdquirenteNomeObserveDetailValue, null, null);
		
		// Same condition as where the checkbox is created, so the binding is made only when the
		// widget exists.
		if(notaFiscal != null && notaFiscal.getCfop().getCodigo().substring(0, 1).equals("3")){
			IObservableValue<Boolean> btnExportarParaTodosProdutosObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnExportarDadosParaTodosProd);
			IObservableValue<Object> exportarParaTodosProdHandlergetObserveValue = PojoProperties.value("exportarParaTodosProdutos").observe(declaracaoImportacao);
			bindingContext.bindValue(btnExportarParaTodosProdutosObserveSelectionObserveWidget, exportarParaTodosProdHandlergetObserveValue, null, null);
		}
		return bindingContext;
	}
	
	/**
	 * Fixed title and prompt texts for the dialog; neither depends on the declaration being
	 * edited.
	 */
	@Override
	public String getTitleDialog() {
		return "Declaração de importação";
	}
	
	@Override
	public String getMessageDialog() {
		return "Informe os dados da declaração de importação";
	}
	
	@Override
	public Image getImageDialog() {
		// No image is supplied for the dialog.
		return null;
	}
}
