/*
 * Asks for one optional price table before the price table report is generated. A search button
 * opens DialogHelper's chooser, stores the chosen TabelaPreco and shows its name in a read-only
 * box; a clear button sets it back to null and empties the box. The caller reads the choice
 * through getTabelaPreco once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;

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
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosRelatorioTabelasPrecoDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Null until a table is chosen, and set back to null by the clear button.
	 */
	private TabelaPreco tabelaPreco;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Reuses the layout from super.createDialogArea and sets it to four columns for label,
		// text box and two buttons; this cast needs that composite to use a GridLayout.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 4;
		
		Label lblTabelaPreco = new Label(area, SWT.NONE);
		lblTabelaPreco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		lblTabelaPreco.setText("Tabela de preço");
		
		// A local variable, not a field: only the two button listeners below keep a reference to
		// it.
		Text txtTabelaPreco = new Text(area, SWT.BORDER);
		txtTabelaPreco.setEnabled(false);
		txtTabelaPreco.setEditable(false);
		txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		
		// Created with empty text because the button only shows the search icon set below.
		Button btnSelecionarTabela = formToolkit.createButton(area,"", SWT.NONE);
		btnSelecionarTabela.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser returns null when cancelled; the previously chosen table and its
				// displayed name are then kept.
				TabelaPreco selecionada = DialogHelper.openTabelaPrecoProdutoCustomDialog();
				if(selecionada != null) {
					tabelaPreco = selecionada;
					txtTabelaPreco.setText(tabelaPreco.getNome());
				}
				
			}
		
		});
		btnSelecionarTabela.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnRemoverTabela = formToolkit.createButton(area,"", SWT.NONE);
		btnRemoverTabela.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the field and the visible name together, so the box never shows a table
				// that has been removed.
				setTabelaPreco(null);
				txtTabelaPreco.setText("");
			}
		
		});
		btnRemoverTabela.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		

		return area;
	}

	@Override
	protected void okPressed() {

		// Adds nothing to the base behaviour; tabelaPreco already holds the choice before OK is
		// pressed.
		super.okPressed();
	}

	
	
	@Override
	protected Point getInitialSize() {
		return new Point(397, 334);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório tabelas de preço";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// Loads the header icon from the plugin's bundled resources by its relative path.
		return  ResourceManager.getPluginImage("produto/tabelaPreco32.png");
	}
	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}
	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}
}
