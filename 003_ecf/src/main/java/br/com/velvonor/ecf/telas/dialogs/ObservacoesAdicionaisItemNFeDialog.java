/*
 * Edits the free-text additional observations of one NF-e item and saves them on OK. The field
 * opens with the item's current text, or empty when that is null. okPressed copies the text back
 * into the item, then persists the item's whole nota fiscal through NotaFiscalService.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class ObservacoesAdicionaisItemNFeDialog extends VelvonorDialog {

	private Text txtInfAdicionais;
	private ItemNotaFiscal item;
	
	public ObservacoesAdicionaisItemNFeDialog(ItemNotaFiscal item) {
		super(true);
		this.item = item;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Single multi-line field spanning all three grid columns and filling the area, with
		// wrapping and a vertical scroll bar for long text.
		txtInfAdicionais = new Text(area, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		txtInfAdicionais.setText(item.getObservacoesAdicionais() != null ? item.getObservacoesAdicionais() : "");
		
		return parent;
	}

	@Override
	protected void okPressed() {
		
		item.setObservacoesAdicionais(txtInfAdicionais.getText());

		// A new service is created for each save and given the item's nota fiscal; saveOrUpdate
		// stores that nota fiscal, so the text written into the item just above is included.
		NotaFiscalService nfeService = new NotaFiscalService();
		nfeService.setNotaFiscal(item.getNotaFiscal());
		nfeService.saveOrUpdate();
		
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(530, 240);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Informa\u00E7\u00F5es Adicionais");
		super.configureShell(newShell);
	}

	@Override
	public String getTitleDialog() {
		return "Informa\u00E7\u00F5es Adicionais";
	}

	@Override
	public String getMessageDialog() {
		return "Entre com as observa\u00E7\u00F5es adicionais da NF-e";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("campoAdicional/campo32.png");
	}
}
