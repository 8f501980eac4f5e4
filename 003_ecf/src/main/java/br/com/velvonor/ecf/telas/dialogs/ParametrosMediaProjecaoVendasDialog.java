/*
 * Collects the parameters for a sales-projection average report: a search period, a projection
 * period, and optional department, subdepartment, brand and product filters. createDialogArea
 * builds a 12-column grid with three titled sections. Each filter row has a disabled text field
 * showing the chosen entity, a search button that opens a selection dialog and a clear button that
 * sets the entity to null; both buttons then refresh the text. On OK, okPressed reads the four
 * date pickers into fields, computes the day count of each period, and keeps the dialog open if
 * the projection start is earlier than today.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Chosen entities and dates live in plain fields exposed through getters. The setters only assign
 * fields and never touch the widgets, so a value set before opening does not appear in the text
 * fields.
 */
public class ParametrosMediaProjecaoVendasDialog  extends VelvonorDialog {
	/**
	 * Shared by createDialogArea to create the titled sections and to adapt labels, texts and
	 * buttons to the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	private DateChooserComboAdapter dtInicialProjecao;
	private DateChooserComboAdapter dtFinalProjecao;
	
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtProduto;
	private Text txtMarca;
	
	/**
	 * Filled only by setarData when OK is pressed; null until then unless a setter is called.
	 */
	private Date dataInicial;
	private Date dataFinal;
	
	private Date dataFinalProjacao;
	private Date dataInicialProjacao;
	
	/**
	 * Starts as "V". No widget in this dialog changes it, so only setOrdem can.
	 */
	private String ordem = "V";
	
	private Produto produto;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca;
	
	/**
	 * Whole-day counts produced by getQtdDiasEntreDatas from the search and projection pickers,
	 * also set in setarData.
	 */
	private long diasFiltroBusca;
	private long diasFiltroProjecao;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Each row below fills exactly 12 cells: 11 cells of widgets plus a one-cell label at its
		// end. The filter rows are 3+1+4+1+1+1, 4+4+1+1+1 and 2+1+1+4+1+1+1. Changing a span means
		// rebalancing the spacer labels, or the following widgets shift columns.
		area.setLayout(new GridLayout(12, false));
		
		Section sctnPeriodo = formToolkit.createSection(area, Section.TITLE_BAR);
		// Spans all 12 columns so the section title bar stands on a row of its own.
		GridData gd_sctnPeriodo = new GridData(SWT.FILL, SWT.CENTER, false, true, 12, 1);
		gd_sctnPeriodo.widthHint = 359;
		sctnPeriodo.setLayoutData(gd_sctnPeriodo);
		sctnPeriodo.setText("Periodo de busca");
		
		Label lblEspacoInicialBusca = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoInicialBusca, true, true);
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		// The search-period pickers use the INICIO and FIM types of the adapter.
		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		// This label is not passed to formToolkit.adapt, so its white background is set by hand to
		// match the adapted ones.
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		// Fills the 12th cell of the search-period row: 1+2+4+1+3 = 11, plus this label.
		Label lblEspacoSecaoProjecao = new Label(area,SWT.NONE);
		formToolkit.adapt(lblEspacoSecaoProjecao, true, true);
		
		Section sctnPeriodoProjecao = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPeriodoProjecao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 12, 1));
		sctnPeriodoProjecao.setText("Periodo de projeção");
		
		Label lblEspacoInicioProjecao = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoInicioProjecao, true, true);
		
		Label lblDataIniciaProjecao = new Label(area, SWT.NONE);
		lblDataIniciaProjecao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataIniciaProjecao, true, true);
		lblDataIniciaProjecao.setText("Data inicial");
		
		// Unlike the search start, the projection start uses the HOJE type; okPressed rejects a
		// projection start earlier than today.
		dtInicialProjecao = new DateChooserComboAdapter(area, TipoDateChooser.HOJE);
		dtInicialProjecao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		
		Label lblDataFinalProjecao = new Label(area, SWT.NONE);
		lblDataFinalProjecao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDataFinalProjecao.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinalProjecao.setText("Data final");
		
		dtFinalProjecao = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		dtFinalProjecao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
				
		// Fills the 12th cell of the projection row, which has the same 1+2+4+1+3 layout as the
		// search row.
		Label lblEspacoSecaoFiltros = new Label(area,SWT.NONE);
		formToolkit.adapt(lblEspacoSecaoFiltros, true, true);
		
		Section sctnFiltros = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 12, 1));
		sctnFiltros.setText("Filtros");
		
		Label lblDepartamento = new Label(area, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");
		
		Label lblEspacoCampoDepartamento = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoCampoDepartamento, true, true);
		
		txtDepartamento = new Text(area, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// Disabled, so the text changes only through atualizaDepartamento, never by typing.
		txtDepartamento.setEnabled(false);
		formToolkit.adapt(txtDepartamento, true, true);
		
		Label lblEspacoBotaoDepartamento = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoBotaoDepartamento, true, true);
		
		Button btnSelecionarDepartamento = new Button(area, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns replaces the current departamento, and the
				// text field is then refreshed from it.
				departamento = DialogHelper.openDepartamentoSelectionDialog();
				atualizaDepartamento();
			}
		});
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparDepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = null;
				atualizaDepartamento();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// One-cell filler that closes the department row (3+1+4+1+1+1 = 11, plus this one).
		Label lblEspacoLinhaSubdepartamento = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoLinhaSubdepartamento, true, true);

		Label lblSubdepartamento = new Label(area, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 4, 1));
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);

		txtSubdepartamento = new Text(area, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		txtSubdepartamento.setEnabled(false);
		formToolkit.adapt(txtSubdepartamento, true, true);

		Label lblEspacoBotaoSubdepartamento = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoBotaoSubdepartamento, true, true);

		Button btnBuscarSubdepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnBuscarSubdepartamento, true, true);
		btnBuscarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the current departamento, which may be null, to the subdepartment
				// selection. Choosing or clearing a department later leaves an already chosen
				// subdepartamento in place.
				subdepartamento = DialogHelper.openSubdepartamentoSelectionDialog(departamento);
				atualizaSubdepartamento();
			}
		});
		btnBuscarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparSubdepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnLimparSubdepartamento, true, true);
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subdepartamento = null;
				atualizaSubdepartamento();
			}
		});
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		// One-cell filler that closes the subdepartment row (4+4+1+1+1 = 11, plus this one).
		Label lblEspacoLinhaMarca = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoLinhaMarca, true, true);
		
		Label lblMarca = new Label(area, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");
		
		Label lblEspacoMarca = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoMarca, true, true);
		
		Label lblEspacoCampoMarca = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoCampoMarca, true, true);
		
		txtMarca = new Text(area, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		txtMarca.setEnabled(false);
		formToolkit.adapt(txtMarca, true, true);
		
		Label lblEspacoBotaoMarca = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoBotaoMarca, true, true);
		
		Button btnBuscarMarca = new Button(area, SWT.NONE);
		formToolkit.adapt(btnBuscarMarca, true, true);
		btnBuscarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = DialogHelper.openMarcaSelectionDialog();
				atualizaMarca();
			}
		});
		btnBuscarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparMarca = new Button(area, SWT.NONE);
		formToolkit.adapt(btnLimparMarca, true, true);
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = null;
				atualizaMarca();
			}
		});
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		

		// One-cell filler that closes the brand row (2+1+1+4+1+1+1 = 11, plus this one).
		Label lblEspacoLinhaProduto = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoLinhaProduto, true, true);
		
		Label lblProduto = new Label(area, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblProduto.setAlignment(SWT.TRAIL);
		lblProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblProduto.setText("Produto");
		
		Label lblEspacoCampoProduto = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoCampoProduto, true, true);
		
		txtProduto = new Text(area, SWT.BORDER);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		txtProduto.setEnabled(false);
		
		Label lblEspacoBotaoProduto = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoBotaoProduto, true, true);
		
		Button btnSelecionarProduto = new Button(area, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Replaces produto with the selection result and refreshes txtProduto from it.
				produto = DialogHelper.openProdutoSelectionDialog(false);
				atualizarTextoProduto();
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);
		
		Button btnLimparProduto = new Button(area, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = null;
				atualizarTextoProduto();
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		// One-cell filler that closes the product row, the last row of the grid.
		Label lblEspacoFinal = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEspacoFinal, true, true);

		return area;
	}
	

	@Override
	protected void okPressed() {
		// Must run first, because it fills dataInicialProjacao, which is checked below. It runs on
		// every OK press, even one that is then rejected, so the fields always hold the latest
		// picker values.
		setarData();
		
		Date dataAtual = new Date();
		// Both dates pass through DateHelper.zerarHoras before the comparison, so the check is
		// made on the same footing for each.
		dataAtual = DateHelper.zerarHoras(dataAtual);
		
		// Overwrites the field with the normalised value, which getDataInicialProjacao then
		// returns. diasFiltroProjecao was already computed in setarData from the value before
		// normalising.
		dataInicialProjacao = DateHelper.zerarHoras(dataInicialProjacao);
		
		// A start equal to today is accepted; only a strictly earlier one is rejected. Returning
		// without calling super.okPressed keeps the dialog open.
		if (dataInicialProjacao.compareTo(dataAtual) < 0) {
			NotifierHelper.notifyWarn("Perido inválido", "Data da projeção não pode ser menor que a data atual.");
			return;
		}
		
		super.okPressed();
	}
	
	/**
	 * Copies all four pickers into the fields and derives both day counts. Search and projection
	 * are handled the same way.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
		
		diasFiltroBusca = getQtdDiasEntreDatas(dataInicial, dataFinal);
		
		dataInicialProjacao = dtInicialProjecao.getValue();
		dataFinalProjacao = dtFinalProjecao.getValue();
		
		diasFiltroProjecao =  getQtdDiasEntreDatas(dataInicialProjacao, dataFinalProjacao);
	}
	
	/**
	 * Subtracts the millisecond times, adds one hour, then divides by the milliseconds in a day,
	 * truncating the result. Same instant: 3,600,000 / 86,400,000 = 0. Three days apart but one
	 * hour short: 259,200,000 - 3,600,000 + 3,600,000 = 259,200,000, which gives 3. A final date
	 * one day before the start gives -82,800,000 / 86,400,000 = 0, because Java division truncates
	 * toward zero. The count is the gap between the dates, not an inclusive count of days.
	 */
	private long getQtdDiasEntreDatas(Date dtInicial, Date dtFinal) {
		// The hour added absorbs a day that is one hour short, so truncation does not drop a whole
		// day.
		long dt = dtFinal.getTime() - dtInicial.getTime() + (1000 * 60 * 60); // add 1 hour to transition days     
		long dias = dt / (1000 * 60 * 60 * 24); // Dias
		
		return dias;
	}
	

	/**
	 * Shows the product description, or an empty field when produto is null, for example after the
	 * clear button.
	 */
	protected void atualizarTextoProduto() {
		txtProduto.setText(produto != null ? produto.getDescricao() : "");
	}
	

	/**
	 * Shows the department's display name, or empty text when departamento is null.
	 */
	protected void atualizaDepartamento() {
		txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}

	/**
	 * Shows the subdepartment's display name, or empty text when subdepartamento is null.
	 */
	protected void atualizaSubdepartamento() {
		txtSubdepartamento.setText(subdepartamento != null ? subdepartamento.getNomeExibicao() : "");
	}

	/**
	 * Shows the brand's display name, or empty text when marca is null.
	 */
	protected void atualizaMarca() {
		txtMarca.setText(marca != null ? marca.getNomeExibicao() : "");
	}

	
	/**
	 * Holds the search start read at the last OK press.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}


	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}


	public Date getDataFinal() {
		return dataFinal;
	}


	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}


	public Produto getProduto() {
		return produto;
	}


	public void setProduto(Produto produto) {
		this.produto = produto;
	}


	public Departamento getDepartamento() {
		return departamento;
	}


	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}
	
	
	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}


	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}


	/**
	 * Holds the raw projection end read from its picker; unlike the start, it is not normalised.
	 */
	public Date getDataFinalProjacao() {
		return dataFinalProjacao;
	}


	public void setDataFinalProjacao(Date dataFinalProjacao) {
		this.dataFinalProjacao = dataFinalProjacao;
	}


	/**
	 * After a successful OK this is the value returned by DateHelper.zerarHoras, not the raw
	 * picker value.
	 */
	public Date getDataInicialProjacao() {
		return dataInicialProjacao;
	}


	public void setDataInicialProjacao(Date dataInicialProjacao) {
		this.dataInicialProjacao = dataInicialProjacao;
	}
	

	/**
	 * Whole days between the search dates, as computed by getQtdDiasEntreDatas.
	 */
	public long getDiasFiltroBusca() {
		return diasFiltroBusca;
	}

	public void setDiasFiltroBusca(long diasFiltroBusca) {
		this.diasFiltroBusca = diasFiltroBusca;
	}


	/**
	 * Whole days between the projection dates, computed before the start date was normalised.
	 */
	public long getDiasFiltroProjecao() {
		return diasFiltroProjecao;
	}


	public void setDiasFiltroProjecao(long diasFiltroProjecao) {
		this.diasFiltroProjecao = diasFiltroProjecao;
	}


	/**
	 * Returns "V" unless setOrdem has been called.
	 */
	public String getOrdem() {
		return ordem;
	}


	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}


	public Marca getMarca() {
		return marca;
	}


	public void setMarca(Marca marca) {
		this.marca = marca;
	}


	/**
	 * Fixed initial width and height in pixels, replacing the size the layout would compute.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(367, 463);
	}


	/**
	 * Title text handed to the VelvonorDialog base class.
	 */
	@Override
	public String getTitleDialog() {
		return "Média Projeção de Vendas";
	}

	/**
	 * Instruction text handed to the VelvonorDialog base class.
	 */
	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	/**
	 * Supplies no image for the dialog header.
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}
}
