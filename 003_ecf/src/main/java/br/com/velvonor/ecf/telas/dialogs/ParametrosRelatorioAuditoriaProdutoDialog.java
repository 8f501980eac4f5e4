/*
 * Collects the inputs for a product audit report: a start and end date, or a full-history flag
 * instead, plus exactly one product chosen from a selection list. createDialogArea builds the
 * widgets, and the listeners write the chosen product and the flag straight into fields. okPressed
 * checks the fields and only then copies the two date values, so callers read getProduto,
 * getDataInicial, getDataFinal and isHistoricoCompleto after the dialog closes with OK; before
 * that the dates are still null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioAuditoriaProdutoDialog extends VelvonorDialog {

	/**
	 * Used only to adapt the checkbox and the two product buttons to the forms look; it is created
	 * on the default display when the dialog object is built.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtProduto;
	/**
	 * Only the select and clear buttons set this; okPressed blocks OK while it is null.
	 */
	private Produto produto = null;
	/**
	 * Flipped by the checkbox listener rather than read from the widget, so it tracks the box only
	 * because both start unchecked.
	 */
	private boolean isHistoricoCompleto = false;
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ParametrosRelatorioAuditoriaProdutoDialog(Shell parentShell) {		
		super(true);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Seven columns. First row: label 1 + date 1 + label 1 + date 1 + checkbox span 3 = 7.
		// Second row: label 1 + text span 4 + search 1 + clear 1 = 7.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("De");
		
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;		
		dtInicial.setLayoutData(gdDtInicial);
		
		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("até");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;		
		dtFinal.setLayoutData(gdDtFinal);
		
		Button btnHistoricoCompleto = new Button(container, SWT.CHECK);
		btnHistoricoCompleto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		btnHistoricoCompleto.setSelection(false);
		formToolkit.adapt(btnHistoricoCompleto, true, true);
		btnHistoricoCompleto.setText("Histórico completo");
		btnHistoricoCompleto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles rather than sets the enabled state, so the date pickers stay disabled
				// exactly while the box is checked, as long as nothing else enables or disables
				// them.
				dtInicial.setEnabled(!dtInicial.getEnabled());
				dtFinal.setEnabled(!dtFinal.getEnabled());
				isHistoricoCompleto = !isHistoricoCompleto;				
			}
		});
		
		Label lblProduto = new Label(container, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProduto.setText("Produto");
		
		txtProduto = new Text(container, SWT.BORDER);
		// Read-only, so the product can change only through the search and clear buttons, and the
		// text and the produto field cannot drift apart.
		txtProduto.setEditable(false);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		Button btnSelecionarProduto = new Button(container, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled selection returns null, which also drops any product chosen earlier.
				produto = openSelecaoProduto();
				setTextProduto(produto);
				
			}
		});
		btnSelecionarProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);
				
		
		Button btnLimparProduto = new Button(container, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtProduto.setText("");
				produto = null;
				setTextProduto(produto);
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		return area;
	}	
	
	/**
	 * Shows the product as "(code) description", for example code 15 and description "Arroz" give
	 * "(15) Arroz"; null empties the field.
	 */
	private void setTextProduto(Produto pro) {
		if (pro != null) {
			txtProduto.setText(new StringBuilder()
				.append("(").append(pro.getCodigoInterno()).append(") ")
				.append(pro.getDescricao()).toString());			
		} else {
			txtProduto.setText("");
		}
	}

	protected Produto openSelecaoProduto(){
		
		// The list is loaded again from ProdutoService every time the search button is pressed.
		List<Object[]> produtos = new ProdutoService().findAllForSelectioDialog(false);
		Produto p = DialogHelper.openProdutoSelectionDialogList(produtos);
		
		return p != null ? p : null;
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(430, 259);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de auditoria de produto";
	}

	@Override
	public String getMessageDialog() {
		return "";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	public Produto getProduto() {
		return produto;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}
	
	public Date getDataFinal() {
		return dataFinal;
	}
	
	public boolean isHistoricoCompleto() {
		return isHistoricoCompleto;
	}
	
	@Override
	protected void okPressed() {
		// The dialog stays open with the error shown until a product is chosen.
		if (produto == null) {
			setErrorMessage("Informe um produto");
			return;
		}
		// The dates are read even when full history is checked and the pickers are disabled, so
		// callers must test isHistoricoCompleto before using them.
		setarData();
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
}
