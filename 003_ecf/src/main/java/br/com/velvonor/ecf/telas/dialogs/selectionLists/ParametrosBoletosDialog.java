package br.com.velvonor.ecf.telas.dialogs.selectionLists;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.dialogs.VelvonorDialog;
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

public class ParametrosBoletosDialog extends VelvonorDialog {
	
	/**
	 * Built at field initialisation on the default display; every label, button and composite
	 * below is passed through it so they share the form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Text txtCliente;
	private ClienteFornecedor cliente;
	private ComboViewer cvOrdenacao;
	private Combo cbOrdenacao;
	/**
	 * The codes behind the sort combo; the default "P" matches the first entry, which select(0)
	 * later shows.
	 */
	private List<String> listOrdem = Arrays.asList("P", "V");
	private String ordem = "P";
	/**
	 * The codes behind the grouping combo; the default "C" matches the first entry shown.
	 */
	private List<String> listAgrupamento = Arrays.asList("C", "S");
	private String agrupamento = "C";

	private Combo cbAgrupamento;
	private ComboViewer cvAgrupamento;
	private Button btnTodos;
	private Button btnVencidas;
	private Button btnVencendo;
	private Button btnBaixados;
	private Button btnCancelados;
	private Button btnPendentes;
	/**
	 * Snapshots of the checkboxes taken in okPressed, because the buttons themselves are disposed
	 * once the dialog closes.
	 */
	private boolean situacaoTodos;
	private boolean situacaoVencidas;
	private boolean situacaoVencendo;
	private boolean situacaoBaixados;
	private boolean situacaoCancelados;
	private boolean situacaoPendentes;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		this.setTituloSection("");
		
		Section sctnModelo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnModelo.setText("Filtros");
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		
		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		// Eight columns per row, so each row is padded to eight cells, e.g. label 1 + date 1 +
		// label 1 + date spanning 3 = 6, plus the two empty labels below = 8.
		compositeModelo.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeModelo, SWT.NONE);
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("     Período de");
		
		dtInicial = new DateChooserComboAdapter(compositeModelo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(compositeModelo, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("até");
		
		dtFinal = new DateChooserComboAdapter(compositeModelo, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		// Fillers for the two remaining cells of the date row.
		new Label(compositeModelo, SWT.NONE);
		new Label(compositeModelo, SWT.NONE);
		
		Label lblCliente = new Label(compositeModelo, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeModelo, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_txtCliente.widthHint = 247;
		txtCliente.setLayoutData(gd_txtCliente);
		// Disabled, so the client can change only through the select and clear buttons beside it.
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionalCliente = new Button(compositeModelo, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the selection dialog returns replaces the current client, and the text
				// is refreshed; a null result shows an empty field.
				cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoCliente();
			}
		});
		btnSelecionalCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionalCliente, true, true);
		
		Button btnLimparCliente = new Button(compositeModelo, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparCliente, true, true);
		
		Label lblOrdenao = new Label(compositeModelo, SWT.NONE);
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("     Ordenação");
		
		cvOrdenacao = new ComboViewer(compositeModelo, SWT.READ_ONLY);
		cbOrdenacao = cvOrdenacao.getCombo();
		cbOrdenacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the selected element, which is the raw code such as "P" or "V", not the
				// label shown.
				ordem = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any element other than "P" gets the payment-date label, so "V" shows as "Data de
				// pagamento".
				if (element.equals("P")) {
					return "Data de vencimento";
				}else {
					return "Data de pagamento";
				}
			}
		});
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdem);
		
		GridData gd_cbOrdenacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_cbOrdenacao.widthHint = 235;
		cbOrdenacao.setLayoutData(gd_cbOrdenacao);
		formToolkit.paintBordersFor(cbOrdenacao);
		// A programmatic select sends no selection event, so ordem keeps its "P" initial value
		// until the user picks an entry.
		cbOrdenacao.select(0);
		
		new Label(compositeModelo, SWT.NONE);
		new Label(compositeModelo, SWT.NONE);
		
		Label lblAgrupamento = new Label(compositeModelo, SWT.NONE);
		lblAgrupamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAgrupamento.setText("Agrupamento");
		formToolkit.adapt(lblAgrupamento, true, true);
		
		cvAgrupamento = new ComboViewer(compositeModelo, SWT.READ_ONLY);
		cbAgrupamento = cvAgrupamento.getCombo();
		cbAgrupamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
			}
		});
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any element other than "C" is labelled "Status".
				if(element.equals("C")) {
					return "Cliente";
				}else {
					return "Status";
				}
			}
		});
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		formToolkit.paintBordersFor(cbAgrupamento);
		cbAgrupamento.select(0);
		cvAgrupamento.setInput(listAgrupamento);
		
		cbAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.paintBordersFor(cbAgrupamento);
		// Runs after setInput, so the combo now has items and "Cliente" is shown, matching the
		// default agrupamento "C".
		cbAgrupamento.select(0);
		
		new Label(compositeModelo, SWT.NONE);
		new Label(compositeModelo, SWT.NONE);
		
		Section sctnSituao = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnSituao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		sctnSituao.setText("Situação");
		formToolkit.paintBordersFor(sctnSituao);
		
		Composite compositeSituacao = new Composite(sctnSituao, SWT.NONE);
		formToolkit.adapt(compositeSituacao);
		formToolkit.paintBordersFor(compositeSituacao);
		sctnSituao.setClient(compositeSituacao);
		compositeSituacao.setLayout(new GridLayout(6, false));
		
		// Starts checked because all five status boxes below also start checked.
		btnTodos = new Button(compositeSituacao, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTodos.getSelection()) {
					btnVencidas.setSelection(true);
					btnVencendo.setSelection(true);
					btnBaixados.setSelection(true);
					btnCancelados.setSelection(true);
					btnPendentes.setSelection(true);
				}else {
					btnVencidas.setSelection(false);
					btnVencendo.setSelection(false);
					btnBaixados.setSelection(false);
					btnCancelados.setSelection(false);
					btnPendentes.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");
		
		btnVencidas = new Button(compositeSituacao, SWT.CHECK);
		btnVencidas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    btnTodos.setSelection(getTodosSelection());
			}
		});
		btnVencidas.setSelection(true);
		formToolkit.adapt(btnVencidas, true, true);
		btnVencidas.setText("Vencidos");
		
		btnVencendo = new Button(compositeSituacao, SWT.CHECK);
		btnVencendo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(getTodosSelection());
			}
		});
		btnVencendo.setSelection(true);
		formToolkit.adapt(btnVencendo, true, true);
		btnVencendo.setText("Vencendo");
		
		btnBaixados = new Button(compositeSituacao, SWT.CHECK);
		btnBaixados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(getTodosSelection());
			}
		});
		btnBaixados.setSelection(true);
		formToolkit.adapt(btnBaixados, true, true);
		btnBaixados.setText("Baixados");
		
		btnCancelados = new Button(compositeSituacao, SWT.CHECK);
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(getTodosSelection());
			}
		});
		btnCancelados.setSelection(true);
		formToolkit.adapt(btnCancelados, true, true);
		btnCancelados.setText("Cancelados");
		
		btnPendentes = new Button(compositeSituacao, SWT.CHECK);
		btnPendentes.setSelection(true);
		btnPendentes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(getTodosSelection());
			}
		});
		formToolkit.adapt(btnPendentes, true, true);
		btnPendentes.setText("Pendente");
		
		// Shows a client given through setCliente before the dialog opened, or leaves the field
		// empty.
		atualizarTextoCliente();
		
		return area;
	}
	
	/**
	 * True only when all five status boxes are checked.
	 */
	private boolean getTodosSelection() {
		if(btnVencidas.getSelection() && btnVencendo.getSelection() && btnBaixados.getSelection() 
				&& btnCancelados.getSelection() && btnPendentes.getSelection()) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	protected void okPressed() {
		// These reads must come before super.okPressed, which closes the dialog and disposes the
		// widgets they read.
		setarDatas();
		situacaoTodos = btnTodos.getSelection();
		situacaoVencidas = btnVencidas.getSelection();
		situacaoVencendo = btnVencendo.getSelection();
		situacaoBaixados = btnBaixados.getSelection();
		situacaoCancelados = btnCancelados.getSelection();
		situacaoPendentes = btnPendentes.getSelection();
		super.okPressed();
	}
	
	private void setarDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	private void atualizarTextoCliente() {
		// A null client clears the field instead of showing a name.
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}
	
	/**
	 * Holds the latest choice as soon as it is made, unlike the dates and flags, which are fixed
	 * only on OK.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}
	public String getOrdem() {
		return agrupamento;
	}
	public void setOrdem(String ordem) {
		this.agrupamento = ordem;
	}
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

	@Override
	protected Point getInitialSize() {
		// Fixed width and height of 500 by 390 pixels.
		return new Point(500, 390);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de boletos emitidos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns the sort code, "P" or "V", chosen in the ordering combo.
	 */
	public String getOrdencao() {
		return ordem;
	}

	public void setOrdencao(String ordencao) {
		this.ordem = ordencao;
	}

	/**
	 * Returns the grouping code, "C" or "S", chosen in the grouping combo.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	/**
	 * Meaningful only after OK; the value is otherwise the default false or the one given to the
	 * setter.
	 */
	public boolean isSituacaoTodos() {
		return situacaoTodos;
	}

	/**
	 * Any value set here is overwritten from the checkbox when OK is pressed.
	 */
	public void setSituacaoTodos(boolean situacaoTodos) {
		this.situacaoTodos = situacaoTodos;
	}

	public boolean isSituacaoVencidas() {
		return situacaoVencidas;
	}

	public void setSituacaoVencidas(boolean situacaoVencidas) {
		this.situacaoVencidas = situacaoVencidas;
	}

	public boolean isSituacaoVencendo() {
		return situacaoVencendo;
	}

	public void setSituacaoVencendo(boolean situacaoVencendo) {
		this.situacaoVencendo = situacaoVencendo;
	}

	public boolean isSituacaoBaixados() {
		return situacaoBaixados;
	}

	public void setSituacaoBaixados(boolean situacaoBaixados) {
		this.situacaoBaixados = situacaoBaixados;
	}

	public boolean isSituacaoCancelados() {
		return situacaoCancelados;
	}

	public void setSituacaoCancelados(boolean situacaoCancelados) {
		this.situacaoCancelados = situacaoCancelados;
	}

	public boolean isSituacaoPendentes() {
		return situacaoPendentes;
	}

	public void setSituacaoPendentes(boolean situacaoPendentes) {
		this.situacaoPendentes = situacaoPendentes;
	}

}
