package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a quantity and, on OK, creates and saves that many active records for the logged
 * company. The constructor flag chooses between consumption cards and tables, and it also sets the
 * label and title. Each record takes the next number from its view model.
 */
public class AdicionarVariasMesasCartoesDialog extends VelvonorDialog {

	private Text txtQuantidade;
	/**
	 * Fixed at construction; it chooses the entity kind, the label text and the title.
	 */
	private boolean isCartao;

	public AdicionarVariasMesasCartoesDialog(boolean isCartao) {
		this.isCartao = isCartao;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblQuantidadeDeCartes = new Label(container, SWT.NONE);
		lblQuantidadeDeCartes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidadeDeCartes.setText(isCartao ? "Quantidade de cartões":"Quantidade de mesas");

		txtQuantidade = new NumberTextField(container, SWT.BORDER);
		txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		return area;
	}

	@Override
	protected void okPressed() {

		// An empty or out-of-range field keeps the dialog open and asks for a valid
		// quantity; zero creates nothing and closes the dialog.
		int quantidade;
		try {
			// Text such as "3" creates three records. A negative number parses, and the loop then
			// runs zero times.
			quantidade = Integer.parseInt(txtQuantidade.getText());
		} catch (NumberFormatException e) {
			MessageDialog.openWarning(getShell(), getTitleDialog(), "Informe uma quantidade válida.");
			txtQuantidade.setFocus();
			return;
		}

		// Each pass asks for the next number and saves its record before the next pass asks again.
		for (int i = 0; i < quantidade; i++) {

			if (isCartao) {
				
				CartaoConsumo cartao = new CartaoConsumo();
				Long numero = new CartaoConsumoViewModel().findProximoNumero();
				
				cartao.setAtivo(true);
				cartao.setEmpresa(EmpresaHelper.getEmpresaLogada());
				cartao.setNumeroInterno(numero);
				// With number 12, for example, the description is "Cartão 12".
				cartao.setDescricaoCartao(new StringBuilder("Cartão ").append(numero).toString());
				new CartaoConsumoViewModel().salvar(cartao);
				
			} else {
				
				Mesa mesa = new Mesa();
				Long numero = new MesaViewModel().findProximoNumero();
				
				mesa.setAtiva(true);
				mesa.setEmpresa(EmpresaHelper.getEmpresaLogada());
				mesa.setNumero(numero);
				mesa.setDescricao(new StringBuilder("Mesa ").append(new MesaViewModel().findProximoNumero()).toString());
				
				new MesaViewModel().salvar(mesa);
			}
		}
		// The dialog closes only after every record in the loop has been saved.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(310, 220);
	}

	@Override
	public String getTitleDialog() {
		return isCartao?"Cadastro automático de cartões":"Cadastro automático de mesas";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a quantidade desejada abaixo:";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

}
