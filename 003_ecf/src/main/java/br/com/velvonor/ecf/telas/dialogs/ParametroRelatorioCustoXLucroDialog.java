/*
 * Lets the user pick one price table for the cost-versus-profit report and shows its name in a
 * read-only field. createDialogArea builds one row with a label, a disabled text field and a
 * search button. The button opens the price-table selection dialog through DialogHelper, stores
 * the result in tabela, then calls setTextCliente to copy the name into the field. The caller
 * reads the choice through getTabela once the dialog is done.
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

public class ParametroRelatorioCustoXLucroDialog extends VelvonorDialog {

	/**
	 * Toolkit used only to adapt the search button to forms styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtTabelaPreco;
	private TabelaPreco tabela;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblTabelaDePreos = new Label(container, SWT.NONE);
		lblTabelaDePreos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTabelaDePreos.setText("Tabela de preços");
		
		txtTabelaPreco = new Text(container, SWT.BORDER);
		// Not editable and disabled, so the name can only change through the search button.
		txtTabelaPreco.setEditable(false);
		txtTabelaPreco.setEnabled(false);
		txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnSelecionarTabelaPreco = new Button(container, SWT.NONE);
		btnSelecionarTabelaPreco.setLayoutData(
				new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnSelecionarTabelaPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The helper's result replaces any earlier choice, even when it is null.
				tabela = DialogHelper.openTabelaPrecoProdutoCustomDialog();
				setTextCliente();
			}
		});
		formToolkit.adapt(btnSelecionarTabelaPreco, true, true);

		return area;
	}
	
	private void setTextCliente() {
		// A null table blanks the field instead of keeping the previous name, so the text always
		// matches what getTabela returns after a search.
		if( tabela != null ) {
			txtTabelaPreco.setText(tabela.getNome());
		} else {
			txtTabelaPreco.setText("");
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Custo X Lucro";
	}

	@Override
	public String getMessageDialog() {
		return "";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public TabelaPreco getTabela() {
		return tabela;
	}

	public void setTabela(TabelaPreco tabela) {
		this.tabela = tabela;
	}

}
