/*
 * Modal password prompt whose title and message come from a TipoSolicitacao constant naming the
 * operation being authorised. The reference password in okPressed depends on the constructor
 * arguments. If an authenticating user was given, it is that user's stored password. Otherwise,
 * for any type other than GENERICO, it is the company preference's cancel-item password. For
 * GENERICO it is the hash of a fixed literal. Only a match closes the dialog; each failure sets an
 * error message, refocuses the field and selects its text.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SolicitacaoSenhaDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Each constant pairs a title with an instruction message, and several share the title
	 * "Solicitação de senha". Only the GENERICO versus non-GENERICO split changes which password
	 * okPressed checks.
	 */
	public static enum TipoSolicitacao {
		CANCELAR_ITEM("Cancelar item", "Informe a senha para cancelar o item"), CONTA_VENCIDA("Cliente possui débitos", "Informe a senha do supervisor para continuar a venda"), DESCONTO_VENDA(
				"Aplicar desconto em venda", "Informe a senha para aplicar o desconto em venda"), GENERICO("Solicitação senha", "Informe a senha do administrador"), VALIDAR_ESTOQUE_MINIMO(
				"Validar estoque mínimo", "Informe a senha para liberar venda com estoque mínimo"), TROCAR_VENDEDOR("Troca de vendedor", "Informe a senha para realizar a troca do vendedor"), VALIDAR_LIMITE_CREDIARIO(
				"Cliente não tem limite disponível", "Informe a senha do supervisor"), CANCELAR_ITEM_CONTA_CLIENTE("Solicitação de senha", "Informe a senha para cancelar o item"), REMOVER_VENDEDOR(
				"Remoção do vendedor", "Informe a senha para realizar a remoção do vendedor"), TABELA_PRECO("Aplicar tabela de preço", "Informe a senha do administrador para aplicar tabela de preço"), ALTERAR_VALOR_FECHAMENTO_CAIXA(
				"Solicitação de senha", "Informe a senha para alterar valor do fechamento de caixa"), ALTERAR_DATA_CONTA_BAIXADA("Solicitação de senha", "Informe a senha para alterar a data de baixa da conta selecionada"), CANCELAR_ESTORNAR_CONTAS(
				"Cancelar/estornar conta", "Informe a senha para cancelar/estornar a conta selecionada"), ALTERAR_CONTATO("Solicitação de senha", "Informe a senha do administrador para editar o contato"), CANCELAR_DELIVERY(
				"Solicitação de senha", "Informe a senha do administrador para cancelar o delivery"), CONEXAO_AUTOMATICA_CAIXA("Solicitação de senha", "Informe a senha do usuário selecionado para continuar"), VALIDAR_ESTOQUE_RESERVADO(
				"Solicitação de senha", "Informe a senha para liberar venda do estoque reservado"), ALTERAR_DATA_CONTA_CREDIARIO("Solicitação de senha", "Informe a senha para alterar data de vencimento"), ALTERAR_VALOR_UNITARIO(
				"Solicitação de senha", "Informe a senha do administrador para alterar o valor unitário"), BLOQUEIO_PARCELAMENTO("Solicitação de senha",
				"Informe a senha do administrador para bloquear/liberar o parcelamento"), CANCELAR_VENDA("Solicitação de senha", "Informe a senha do administrador para cancelar a venda"), SUPRIMENTO_CAIXA(
				"Solicitação de senha", "Informe a senha do administrador para prosseguir com o suprimento de caixa"), SANGRIA_CAIXA("Solicitação de senha",
				"Informe a senha do administrador para prosseguir com a sangria de caixa"), ALTERAR_ESTOQUE("Solicitação de senha", "Informe a senha do administrador para alterar o estoque"), ALTERAR_VALOR_COMPRA(
				"Solicitação de senha", "Informe a senha do administrador para alterar o valor de compra"), ALTERAR_VENDEDOR("Solicitação de senha",
				"Informe a senha do administrador para alterar o vendedor do cliente"), LIMPAR_VENDEDOR("Solicitação de senha", "Informe a senha do administrador para remover o vendedor do cliente"), BUSCAR_PRODUTO(
				"Buscar produtos", "Informe a senha para buscar produtos");

		private String titulo;
		private String mensagem;

		private TipoSolicitacao (String titulo, String mensagem) {
			this.titulo = titulo;
			this.mensagem = mensagem;
		}

		public String getTitulo() {
			return titulo;
		}

		public String getMensagem() {
			return mensagem;
		}

	}

	private Text txtSenha;

	/**
	 * Supplies the title and message, and in okPressed chooses between the preference password and
	 * the fixed literal.
	 */
	private TipoSolicitacao tipoSolicitacao;

	// utilizado como autenticacao
	private Usuario usuarioAutenticacao;

	public SolicitacaoSenhaDialog () {
		// The no-argument form uses GENERICO, so with no user the fixed literal is the accepted
		// password.
		tipoSolicitacao = TipoSolicitacao.GENERICO;
	}

	public SolicitacaoSenhaDialog (TipoSolicitacao tipoSolicitacao) {

		this.tipoSolicitacao = tipoSolicitacao;

	}

	/**
	 * For example, CONEXAO_AUTOMATICA_CAIXA with a selected user makes that user's password the
	 * one required.
	 */
	public SolicitacaoSenhaDialog (TipoSolicitacao tipoSolicitacao, Usuario usuarioAutenticacao) {

		this.tipoSolicitacao = tipoSolicitacao;
		this.usuarioAutenticacao = usuarioAutenticacao;

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);

		// Reuses the area's layout and widens it to two columns so label and field share one row;
		// the cast needs the base area to use a GridLayout.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 2;

		// senha
		Label lblSenha = new Label(area, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSenha, true, true);
		lblSenha.setText("Senha");

		txtSenha = new Text(area, SWT.BORDER | SWT.PASSWORD);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSenha, true, true);

		return area;

	}

	@Override
	protected Point getInitialSize() {
		// Smaller fixed size than the details variant, since only one field is shown.
		return new Point(320, 215);
	}

	@Override
	protected void okPressed() {

		// A blank entry stops here without checking any password and leaves the dialog open.
		if (txtSenha.getText().equals("")) {
			setErrorMessage("Preencha a senha");
			txtSenha.forceFocus();
			return;
		} else {

			// usuario de autenticacao
			if (this.usuarioAutenticacao != null) {

				// The user's stored value is compared with the hashed entry, so getSenha is
				// expected to hold a hash.
				if (!usuarioAutenticacao.getSenha().equals(MD5Helper.hash(txtSenha.getText()))) {

					setErrorMessage("Senha está incorreta. Verifique");
					txtSenha.forceFocus();
					txtSenha.selectAll();
					return;

				}

			} else {

				// senha de permissao
				if (!tipoSolicitacao.equals(TipoSolicitacao.GENERICO)) {

					// The hash is the receiver of equals, so a null preference simply fails the
					// match and shows the incorrect-password message.
					if (!MD5Helper.hash(txtSenha.getText()).equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getSenhaCancelarItem())) {

						setErrorMessage("Senha está incorreta. Verifique");
						txtSenha.forceFocus();
						txtSenha.selectAll();
						return;

					}

				} else {

					// senha fixa do administrador
					if (!MD5Helper.hash("ADMIN_PASSWORD_PLACEHOLDER").equals(MD5Helper.hash(txtSenha.getText()))) {

						setErrorMessage("Senha esta incorreta. Verifique");
						txtSenha.forceFocus();
						txtSenha.selectAll();
						return;

					}

				}

			}

		}

		// Reached only when the password check chosen above succeeds.
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		// The title and message both come from the request type, so a new operation only needs a
		// new enum constant.
		return tipoSolicitacao.getTitulo();
	}

	@Override
	public String getMessageDialog() {
		return tipoSolicitacao.getMensagem();
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
