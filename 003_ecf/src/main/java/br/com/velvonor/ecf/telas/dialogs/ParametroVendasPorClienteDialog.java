/*
 * Builds a dialog that gathers the filters for a sales-by-client report: a date period or a
 * show-everything switch, an ordering code, a detailed or summary model, a record type, and
 * optional state, municipality, client and seller picks. createDialogArea lays out the widgets and
 * wires listeners that keep the pick fields and the read-only text boxes in step, with each lookup
 * done through DialogHelper. ordem and the picks are kept current as the user acts, while
 * okPressed copies the dates, record type and model at the end. Callers read every result through
 * the getters. A client passed to the constructor stays fixed: it overrides any client search, and
 * the dialog starts ordered by municipality over the whole period.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroVendasPorClienteDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Fixed client from the second constructor. When non-null it replaces every client search
	 * result and switches the initial ordering and period in createDialogArea.
	 */
	private ClienteFornecedor cliente;
	/**
	 * State and municipality filters, null while nothing is chosen. Picking a new state resets the
	 * municipality, and the municipality search is given the current state.
	 */
	private Estado estadoSelecionado;
	private Municipio municipioSelecionado;
	/**
	 * These are the codes behind the ordering combo: "C" is client and "M" is municipality. ordem
	 * starts at the code of the entry the combo shows first.
	 */
	private List<String> listOrdem = Arrays.asList("C", "M");
	private String ordem = "C";
	/**
	 * Filled in okPressed and null until then, unless a setter is called.
	 */
	private Date dataInicial;
	private ClienteFornecedor clienteSelecionado;
	private Date dataFinal;
	private List<String> tipoRegistroList = Arrays.asList("T", "F", "J");
	/**
	 * Filled in okPressed from the record type combo.
	 */
	private String tipoRegistro;
	private Funcionario funcionarioSelecionado;
	/**
	 * Copied from the Detalhado radio at OK. false means the Resumido radio was chosen.
	 */
	private boolean detalhado;
	
	
	/**
	 * The widget fields below are created in createDialogArea and are null before it runs.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnIgnorarData;
	private ComboViewer cvOrdenacao;
	private ComboViewer cvTipoRegistro;
	private Text txtEstado;
	private Text txtMunicipio;
	private Text txtCliente;
	private Text txtFuncionario;
	private Button btnDetalhado;
	
	/**
	 * Opening with no arguments leaves every filter empty. ordem keeps its field default of "C".
	 */
	public ParametroVendasPorClienteDialog() {
		clienteSelecionado = null;
		municipioSelecionado = null;
		estadoSelecionado = null;
		funcionarioSelecionado = null;
	}
	
	/**
	 * Stores the client both as the fixed client and as the current pick, so its name already
	 * shows when the area is built.
	 */
	public ParametroVendasPorClienteDialog(ClienteFornecedor parameterCliente) {
		cliente = parameterCliente;
		clienteSelecionado = parameterCliente;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Five columns: the period row takes label, start date, label, end date and the Mostrar
		// tudo box, one cell each. Each later section spans all five.
		area.setLayout(new GridLayout(5, false));
		setTituloSection("Período");
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("     Período de");
		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("até");
		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		dtFinal.setLayoutData(gd_dtFinal);
		btnIgnorarData = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnIgnorarData, true, true);
		btnIgnorarData.setText("Mostrar tudo");
		btnIgnorarData.setOrientation(SWT.RIGHT_TO_LEFT);
		
		btnIgnorarData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flips the choosers instead of reading the check state. They stay in step with
				// the box only while they start enabled with the box unchecked, and the
				// fixed-client branch below flips them the same way when it checks the box in
				// code.
				dtInicial.setEnabled(!dtInicial.getEnabled());
				dtFinal.setEnabled(!dtFinal.getEnabled());
			}
		});
		
		// Preenche uma linha vazia da grade
		Label EspacoVazio = new Label(area, SWT.NONE);
		Label EspacoVazio1 = new Label(area, SWT.NONE);
		Label EspacoVazio2 = new Label(area, SWT.NONE);
		Label EspacoVazio3 = new Label(area, SWT.NONE);
		Label EspacoVazio4 = new Label(area, SWT.NONE);
		
		
		Section sctnOrdenacao = formToolkit.createSection(area, Section.TITLE_BAR);
		// Spanning all five columns gives the section a full row of the outer grid.
		sctnOrdenacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnOrdenacao);
		sctnOrdenacao.setText("Ordenação");
		
		Composite compositeOrdenacao = formToolkit.createComposite(sctnOrdenacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdenacao);
		sctnOrdenacao.setClient(compositeOrdenacao);
		compositeOrdenacao.setLayout(new GridLayout(2, false));
		
		Label lblOrdenao = new Label(compositeOrdenacao, SWT.NONE);
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("Ordenação");

		cvOrdenacao = new ComboViewer(compositeOrdenacao, SWT.READ_ONLY);
		Combo cbOrdenacao = cvOrdenacao.getCombo();
		
		// Each user pick writes the chosen code straight into ordem, so okPressed never reads this
		// combo.
		cbOrdenacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The select(0) and select(1) calls made in code fire no selection event, so ordem
				// is set beside them ("C", or "M" with a fixed client).
				ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		
		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any value other than "C", matched without regard to case, is shown as
				// "Município". This includes "M", the only other code in the list.
				if(element.toString().equalsIgnoreCase("C")) {
					return "Cliente";
				}
				return "Município";
			}
		});
		// ArrayContentProvider makes one entry per list element, in list order, so combo indexes
		// match positions in listOrdem.
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdem);
		GridData gdCbOrdenacao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// A preferred width of 164 pixels for the combo.
		gdCbOrdenacao.widthHint = 164;
		cbOrdenacao.setLayoutData(gdCbOrdenacao);
		formToolkit.paintBordersFor(cbOrdenacao);
		cbOrdenacao.select(0);
		
		Section sctnModelo = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnModelo = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		sctnModelo.setLayoutData(gd_sctnModelo);
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		
		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		compositeModelo.setLayout(new GridLayout(2, false));
		
		btnDetalhado = new Button(compositeModelo, SWT.RADIO);
		// Detalhado starts chosen. Both radios share compositeModelo, so SWT groups them and
		// choosing Resumido clears this one.
		btnDetalhado.setSelection(true);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");
		
		// Has no listener: the summary choice is seen only as btnDetalhado being unselected in
		// okPressed.
		Button btnResumido = new Button(compositeModelo, SWT.RADIO);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Resumido");
		
		Section sctnFiltros = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		
		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Four columns per filter row: label, read-only text, search button, clear button. The
		// record type combo spans the last three.
		compositeFiltros.setLayout(new GridLayout(4, false));
		
		Label lblTipoDeRegistro = new Label(compositeFiltros, SWT.NONE);
		lblTipoDeRegistro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		lblTipoDeRegistro.setText("Tipo de registro");
		
		cvTipoRegistro = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvTipoRegistro.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element.toString().equals("T")) {
					return "Todos";
				}else if (element.toString().equals("F")) {
					return "Pessoa Física";
				}
				return "Pessoa Jurídica";
			}
		});
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setInput(tipoRegistroList);
		Combo comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(comboTipoRegistro);
		// Preselects "T". okPressed reads the choice back through the viewer's selection.
		comboTipoRegistro.select(0);
		
		Label label = new Label(compositeFiltros, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText("Estado");
		formToolkit.adapt(label, true, true);
		
		txtEstado = new Text(compositeFiltros, SWT.BORDER);
		// Disabled, so the box only shows the pick. The filter changes only through the search and
		// clear buttons.
		txtEstado.setEnabled(false);
		txtEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEstado, true, true);
		
		Button btnSelecionarEstado = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the state and municipality as they were.
				Estado estado = DialogHelper.openEstadoSelectionDialog();
				
				if(estado != null){
					estadoSelecionado = estado;
					txtEstado.setText(estadoSelecionado.getNomeSiglaEstado());
					// A municipality picked under the old state is dropped so the two filters
					// can't disagree.
					municipioSelecionado = null;
					txtMunicipio.setText("");
				}
			}
		});
		formToolkit.adapt(btnSelecionarEstado, true, true);
		btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparEstado = new Button(compositeFiltros, SWT.NONE);
		btnLimparEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears only the state. A chosen municipality and its text remain.
				estadoSelecionado = null;
				txtEstado.setText("");
			}
		});
		
		formToolkit.adapt(btnLimparEstado, true, true);
		btnLimparEstado.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblMunicipio = new Label(compositeFiltros, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Município");
		formToolkit.adapt(lblMunicipio, true, true);
		
		txtMunicipio = new Text(compositeFiltros, SWT.BORDER);
		txtMunicipio.setEnabled(false);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		
		
		Button btnSelecionarMunicipio = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the current state, which is null when none is chosen.
				Municipio municipio = DialogHelper.openMunicipioByEstadoSelectionDialog(estadoSelecionado);
				
				if(municipio != null) {
					municipioSelecionado = municipio;
					txtMunicipio.setText(municipioSelecionado.getSiglaEstadoMunicipio());
				}
			}
		});
		formToolkit.adapt(btnSelecionarMunicipio, true, true);
		btnSelecionarMunicipio.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparMunicipio = new Button(compositeFiltros, SWT.NONE);
		btnLimparMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				municipioSelecionado = null;
				txtMunicipio.setText("");
			}
		});
		formToolkit.adapt(btnLimparMunicipio, true, true);
		btnLimparMunicipio.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblCliente = new Label(compositeFiltros, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeFiltros, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);
		

		Button btnAdicionarCliente = new Button(compositeFiltros, SWT.NONE);
		btnAdicionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The search gets the current state and municipality, and either may be null.
				ClienteFornecedor clienteSelect = DialogHelper.openClienteFornecedorByEstadoMunicipio(estadoSelecionado, municipioSelecionado);
				
				// A null result keeps the previous pick.
				if(clienteSelect != null) {
					clienteSelecionado = clienteSelect;
				} 
				// Um cliente fixo passado no construtor prevalece sobre a escolha
				if(cliente != null) {
					clienteSelecionado = cliente;
				}
				atualizarTexto();
			}
		});
		formToolkit.adapt(btnAdicionarCliente, true, true);
		btnAdicionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnRemoverCliente = new Button(compositeFiltros, SWT.NONE);
		btnRemoverCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Also empties the box when a fixed client was set. The fixed client comes back on
				// the next search.
				clienteSelecionado = null;
				atualizarTexto();
			}
		});
		formToolkit.adapt(btnRemoverCliente, true, true);
		btnRemoverCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblVendedor = new Label(compositeFiltros, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		
		txtFuncionario = new Text(compositeFiltros, SWT.BORDER);
		txtFuncionario.setEnabled(false);
		txtFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFuncionario, true, true);
		// Resets the seller each time the area is built, even if a setter filled it earlier.
		funcionarioSelecionado = null;
		
		Button btnAdicionarVendedor = new Button(compositeFiltros, SWT.NONE);
		btnAdicionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionarioSelect = DialogHelper.openFuncionarioSelectionDialog();
				
				// A null result keeps the previous seller. The text is refreshed either way.
				if(funcionarioSelect != null) {
					funcionarioSelecionado = funcionarioSelect;
				}
				atualizarTexto();
			}
		});
		formToolkit.adapt(btnAdicionarVendedor, true, true);
		btnAdicionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnRemoverVendedor = new Button(compositeFiltros, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionarioSelecionado = null;
				atualizarTexto();
			}
		});
		formToolkit.adapt(btnRemoverVendedor, true, true);
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// Shows the constructor's client, if any, before the user changes anything.
		atualizarTexto();
		
		// Com cliente fixo: ordena por município e mostra todo o período
		if(cliente != null) {
			// Index 1 is "M" in listOrdem.
			cbOrdenacao.select(1);
			ordem = "M";
			// Disables the choosers by flipping them and checks the box in code. setSelection
			// fires no event, so both steps are needed to keep the box and the choosers in step.
			dtInicial.setEnabled(!dtInicial.getEnabled());
			dtFinal.setEnabled(!dtFinal.getEnabled());
			btnIgnorarData.setSelection(true);
		}
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Dates are read first and then replaced when Mostrar tudo is checked.
		setarDatas();
		
		if(btnIgnorarData.getSelection()) {
			// Date(0) is 0 ms after the epoch, 1 January 1970 UTC, and new Date() is the moment OK
			// is pressed. The range therefore runs from 1970 up to now.
			dataInicial = new Date(0);
			dataFinal = new Date();
		}
		// The getters read fields, not widgets, so the type and model are copied here before
		// super.okPressed.
		tipoRegistro = (String) SelectionHelper.getObject(cvTipoRegistro.getSelection());
		detalhado = btnDetalhado.getSelection();
		super.okPressed();
	}
	
	private void setarDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	/**
	 * Rewrites both text boxes from the current picks, and a null pick empties its box. The state
	 * and municipality boxes are set by their own listeners instead.
	 */
	private void atualizarTexto() {
		if(clienteSelecionado != null) {
			txtCliente.setText(clienteSelecionado.getNome());
		} else {
			txtCliente.setText("");
		}
		if(funcionarioSelecionado != null) {
			txtFuncionario.setText(funcionarioSelecionado.getNome());
		}else {
			txtFuncionario.setText("");
		}
	}

	/**
	 * Returns the fixed client, not the pick. getClienteSelecionado returns the chosen client.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	/**
	 * Called after the area is built, this only changes later client searches. The ordering and
	 * period setup has already run.
	 */
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public String getOrdem() {
		return ordem;
	}

	/**
	 * Sets only the field. The ordering combo keeps the entry it shows, and a later user pick
	 * overwrites this value.
	 */
	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * okPressed overwrites the value set here.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * okPressed overwrites the value set here.
	 */
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}
	
	@Override
	protected Point getInitialSize() {
		
		// 450 pixels wide and 587 high.
		return new Point(450, 587);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de vendas por cliente";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// No image is supplied for the dialog.
		return null;
	}

	public String getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(String tipoRegistro) {
		// okPressed overwrites this from the record type combo.
		this.tipoRegistro = tipoRegistro;
	}

	public ClienteFornecedor getClienteSelecionado() {
		return clienteSelecionado;
	}

	/**
	 * Sets only the field. txtCliente changes on the next atualizarTexto call.
	 */
	public void setClienteSelecionado(ClienteFornecedor clienteSelecionado) {
		this.clienteSelecionado = clienteSelecionado;
	}

	public Funcionario getFuncionarioSelecionado() {
		return funcionarioSelecionado;
	}

	/**
	 * createDialogArea resets this to null, so a value set before the area is built does not
	 * survive.
	 */
	public void setFuncionarioSelecionado(Funcionario funcionarioSelecionado) {
		this.funcionarioSelecionado = funcionarioSelecionado;
	}

	public boolean isDetalhado() {
		return detalhado;
	}

	/**
	 * okPressed overwrites this from the Detalhado radio.
	 */
	public void setDetalhado(boolean detalhado) {
		this.detalhado = detalhado;
	}
	
	public Estado getEstadoSelecionado() {
		return estadoSelecionado;
	}
	
	/**
	 * Doesn't update txtEstado or clear the municipality.
	 */
	public void setEstadoSelecionado(Estado estadoSelecionado) {
		this.estadoSelecionado = estadoSelecionado;
	}
	
	public Municipio getMunicipioSelecionado() {
		return municipioSelecionado;
	}
	
	/**
	 * Doesn't update txtMunicipio.
	 */
	public void setMunicipioSelecionado(Municipio municipioSelecionado) {
		this.municipioSelecionado = municipioSelecionado;
	}
}
