/*
 * Collects the filters for the detailed service-order report: a date range, a grouping code, and
 * optional cliente, tipo and estado/município picks. The lookup buttons open helper dialogs and
 * store each pick in a field, mirroring it in a disabled text box. On OK, okPressed copies the
 * date pickers and the grouping combo into plain fields, so the caller can read every filter
 * through the getters after the dialog has closed. The estado and município picks also narrow the
 * cliente lookup, so choosing them before searching for a cliente changes which clientes are
 * offered.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.TipoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametroRelatorioOrdemServicoDetalhado extends VelvonorDialog {

	/**
	 * Toolkit used to give labels, buttons and sections the forms look, and to paint borders
	 * around text and combo controls inside the section composites.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Stays null until a tipo is chosen, and is set back to null by the clear button; the report
	 * caller reads it through getTipoOrdemServico.
	 */
	private Tipo tipoOrdemServico;
	private Text txtCliente;
	/**
	 * Filled only by setarData during okPressed, so before OK these hold null or whatever a setter
	 * put there.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Grouping codes in display order: C is shown as Cliente, S as Status and T as Tipo by the
	 * label provider below.
	 */
	private List<String> listAgrupamento = Arrays.asList("C", "S", "T");
	/**
	 * Defaults to "C" to match cbAgrupamento.select(0), which picks the first code of
	 * listAgrupamento.
	 */
	private String agrupar = "C";
	private ClienteFornecedor cliente;
	private ComboViewer cvAgrupamento;
	private Combo cbAgrupamento;
	private Button btnLimparCliente;
	private Button btnBuscar;
	private Section sctnEstadoMunicipio;
	private Composite composite;
	private Label lblEstado;
	private Label lblMunicipio;
	private Text txtEstado;
	private Text txtMunicipio;
	private Button btnSelecionarEstado;
	private Button btnLimparEstado;
	private Button btnSelecionarMunicipio;
	private Button btnLimparMunicipio;
	
	/**
	 * Shared by the estado and município buttons and by the cliente search, which passes both as
	 * its scope.
	 */
	protected Estado estadoSelecionado;
	protected Municipio municipioSelecionado;
	private Section sctnTipo;
	private Composite compositeTipo;
	private Text txtTipoOrdem;
	private Button btnSelecionarTipo;
	private Button btnLimparTipo;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns hold one row of label, start picker, label and end picker; the grouping row
		// is its label plus the combo spanning 3, and each section spans all 4.
		area.setLayout(new GridLayout(4, false));
		
		setTituloSection("Filtros");

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		
		Label lblAgrupamento = new Label(area, SWT.NONE);
		lblAgrupamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAgrupamento, true, true);
		lblAgrupamento.setText("Agrupamento");
		
		cvAgrupamento = new ComboViewer(area, SWT.READ_ONLY);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any code other than C or T, including S, falls through to "Status".
				if (element.toString().equals("C")) {
					return "Cliente";
				} else if (element.toString().equals("T")) {
					return "Tipo";
				} else {
					return "Status";
				}
			}
		});
		
		cbAgrupamento = cvAgrupamento.getCombo();
		GridData gd_cbAgrupamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		// Fixed width hint of 144 so the read-only combo does not stretch across the 3 cells it
		// spans.
		gd_cbAgrupamento.widthHint = 144;
		cbAgrupamento.setLayoutData(gd_cbAgrupamento);
		formToolkit.paintBordersFor(cbAgrupamento);
		// Selects the first item ("C") on the underlying combo so the shown grouping agrees with
		// the default agrupar.
		cbAgrupamento.select(0);
		
		Section sctnCliente = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");
		sctnCliente.setExpanded(true);
		
		Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Three columns: the read-only text, the search button and the clear button.
		compositeCliente.setLayout(new GridLayout(3, false));
		
		txtCliente = new Text(compositeCliente, SWT.BORDER);
		// Disabled so the cliente can only be set by the search and clear buttons, keeping the
		// text in step with the cliente field.
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);
		
		btnBuscar = new Button(compositeCliente, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The lookup result is assigned as it is, so a null result also drops any cliente
				// chosen before; the search is scoped by the current estado and município, either
				// of which may be null.
				cliente = DialogHelper.openClienteFornecedorByEstadoMunicipio(estadoSelecionado,municipioSelecionado);
				atualizarTextoCliente();
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		
		btnLimparCliente = new Button(compositeCliente, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparCliente, true, true);
		
		sctnTipo = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);
		
		compositeTipo = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(compositeTipo);
		sctnTipo.setClient(compositeTipo);
		compositeTipo.setLayout(new GridLayout(3, false));
		
		txtTipoOrdem = new Text(compositeTipo, SWT.BORDER);
		txtTipoOrdem.setEnabled(false);
		txtTipoOrdem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTipoOrdem, true, true);
		
		btnSelecionarTipo = new Button(compositeTipo, SWT.NONE);
		btnSelecionarTipo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loads the active tipos afresh on each click; a null result keeps the previous
				// tipo and text unchanged.
				Tipo tipo = DialogHelper.openTipoOrdemServico(new TipoService().findAllAtivos());
				if (tipo != null) {
					tipoOrdemServico = tipo;
					txtTipoOrdem.setText(tipoOrdemServico.getDescricao());
				}
			}
		});
		btnSelecionarTipo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTipo, true, true);
		
		btnLimparTipo = new Button(compositeTipo, SWT.NONE);
		btnLimparTipo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoOrdemServico = null;
				txtTipoOrdem.setText("");
			}
		});
		btnLimparTipo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparTipo, true, true);
		
		sctnEstadoMunicipio = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnEstadoMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnEstadoMunicipio);
		sctnEstadoMunicipio.setText("Estado/Município");
		sctnEstadoMunicipio.setExpanded(true);
		
		composite = formToolkit.createComposite(sctnEstadoMunicipio, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnEstadoMunicipio.setClient(composite);
		// Four columns per row: label, read-only text, select button and clear button, once for
		// estado and once for município.
		composite.setLayout(new GridLayout(4, false));
		
		lblEstado = new Label(composite, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEstado.setText("Estado");
		formToolkit.adapt(lblEstado, true, true);
		
		txtEstado = new Text(composite, SWT.BORDER);
		txtEstado.setEnabled(false);
		txtEstado.setEditable(false);
		txtEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEstado, true, true);
		
		btnSelecionarEstado = new Button(composite, SWT.NONE);
		btnSelecionarEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Estado estado = DialogHelper.openEstadoSelectionDialog();
				if (estado != null) {
					// Choosing a new estado also discards the município, since the município
					// lookup is opened for a specific estado.
					estadoSelecionado = estado;
					txtEstado.setText(estadoSelecionado.getNomeSiglaEstado());
					municipioSelecionado = null;
					txtMunicipio.setText("");
				}
			}
		});
		btnSelecionarEstado.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarEstado, true, true);
		
		btnLimparEstado = new Button(composite, SWT.NONE);
		btnLimparEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				estadoSelecionado = null;
				txtEstado.setText("");
			}
		});
		btnLimparEstado.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparEstado, true, true);
		
		lblMunicipio = new Label(composite, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Município");
		formToolkit.adapt(lblMunicipio, true, true);
		
		txtMunicipio = new Text(composite, SWT.BORDER);
		txtMunicipio.setEnabled(false);
		txtMunicipio.setEditable(false);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		
		btnSelecionarMunicipio = new Button(composite, SWT.NONE);
		btnSelecionarMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the current estado, which is null when none has been chosen, so the
				// município list depends on the estado pick made first.
				Municipio municipio = DialogHelper.openMunicipioByEstadoSelectionDialog(estadoSelecionado);
				if (municipio != null) {
					municipioSelecionado = municipio;
					// A null result keeps the previous município and text.
					txtMunicipio.setText(municipioSelecionado.getSiglaEstadoMunicipio());
				}
			}
		});
		btnSelecionarMunicipio.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarMunicipio, true, true);
		
		btnLimparMunicipio = new Button(composite, SWT.NONE);
		btnLimparMunicipio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				municipioSelecionado = null;
				txtMunicipio.setText("");
			}
		});
		btnLimparMunicipio.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparMunicipio, true, true);
		
		return area;
	}
	
	/**
	 * Copies the picker values as they are, with no adjustment of the time of day.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	@Override
	protected void okPressed() {
		setarData();
		// Reads the grouping from the viewer's selection at OK time; nothing updates agrupar while
		// the dialog is open.
		agrupar = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		// Called last because the parent's OK handling closes the dialog, after which the widgets
		// can no longer be read.
		super.okPressed();
	}
	
	/* Getters|Setters */
	public Date getDataInicial() {
		return dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public String getAgrupar() {
		return agrupar;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public void setAgrupar(String agrupar) {
		this.agrupar = agrupar;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}
	
	public Estado getEstadoSelecionado() {
		return estadoSelecionado;
	}
	
	public void setEstadoSelecionado(Estado estadoSelecionado) {
		this.estadoSelecionado = estadoSelecionado;
	}
	
	public Municipio getMunicipioSelecionado() {
		return municipioSelecionado;
	}
	
	public void setMunicipioSelecionado(Municipio municipioSelecionado) {
		this.municipioSelecionado = municipioSelecionado;
	}
	
	public Tipo getTipoOrdemServico() {
		return tipoOrdemServico;
	}
	
	public void setTipoOrdemServico(Tipo tipoOrdemServico) {
		this.tipoOrdemServico = tipoOrdemServico;
	}

	protected void atualizarTextoCliente() {
		// Shows the cliente name, or empties the box when the cliente is null, so clearing and
		// failed searches leave no stale text.
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 450 by 450 pixels for the dialog window.
		return new Point(450, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de ordens de serviço detalhado";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// No dialog image is shown.
		return null;
	}
}
