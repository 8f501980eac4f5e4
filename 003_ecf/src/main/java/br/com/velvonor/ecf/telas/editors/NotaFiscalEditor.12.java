package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalEditor extends VelvonorEditor {
	
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	private TableViewer tvProdutos;
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private MoneyTextField txtValorTotalPrazo;
	
	/**
	 * Campo de ENDEREÇO do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtEnderecoLocalEnt;
	
	/**
	 * Campo de CIDADE do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtMunicipioLocalEnt;
	
	/**
	 * Campo de UF do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtUfLocalEnt;
	
	/**
	 * Campo de Bairro do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtBairroLocalDesc;
	
	/* Variável de Rodapé */
	private Label lblValorTotalProdutos;
	private Label lblValorTotalPrazoR;
	private Label lblValorTotalPagoR;
	private Label lblValorTrocoR;
	private Label lblValorTotalNotaR;
	
	/**
	 * Accepts only exactly 14 raw digits; masked input such as "12.345.678/0001-00" returns false,
	 * so strip the mask before calling.
	 */
	public static boolean isCnpjValido(String cnpj) {
		 // --- Verificação do CNPJ ---
		
		if (cnpj == null || cnpj.length() != 14 || cnpj.matches("(\\d)\\1{13}")) {
			return false;
		}
		
		// A non-digit character gives a wrong digit value instead of throwing, so that case fails
		// at the final comparison; the catch only guards against runtime errors.
		try {
			// Pesos do primeiro dígito verificador
			int[] pesos1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
			// Pesos do segundo dígito verificador
			int[] pesos2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

			// Cálculo do primeiro dígito verificador
			int soma = 0;
			for (int i = 0; i < 12; i++) {
				soma += (cnpj.charAt(i) - '0') * pesos1[i];
			}
			// Modulo 11 check: a remainder of 0 or 1 gives 11 or 10, which the next line turns
			// into 0; a remainder of 5 gives digit 6.
			int digito1 = 11 - (soma % 11);
			digito1 = (digito1 > 9) ? 0 : digito1;

			// Cálculo do segundo dígito verificador
			soma = 0;
			// The second digit weighs all 12 base digits plus the first check digit, so 13
			// positions use pesos2.
			for (int i = 0; i < 13; i++) {
				soma += (cnpj.charAt(i) - '0') * pesos2[i];
			}
			int digito2 = 11 - (soma % 11);
			digito2 = (digito2 > 9) ? 0 : digito2;

			// Verifica se os dígitos verificadores estão corretos
			return digito1 == cnpj.charAt(12) - '0' && digito2 == cnpj.charAt(13) - '0';
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Throws NullPointerException on null input, and IllegalArgumentException when, after removing
	 * non-digits, the length is neither 11 nor 14. Example: "12345678909" becomes
	 * "123.456.789-09".
	 */
	public static String formatarCpfCnpj(String valor) {
		// Remove qualquer caractere que não seja número (em casos de entradas como "123.456.789-09" ou "12.345.678/0001-00")
		valor = valor.replaceAll("\\D", "");

		// CPF: 11 dígitos
		if (valor.length() == 11) {
			// Formatação de CPF: xxx.xxx.xxx-xx
			return valor.replaceAll("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
		} 
		// CNPJ: 14 dígitos
		else if (valor.length() == 14) {
			// Formatação de CNPJ: xx.xxx.xxx/xxxx-xx
			return valor.replaceAll("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
		} 
		else {
			// Lança exceção se o tamanho for inválido
			throw new IllegalArgumentException("O valor não possui tamanho válido para CPF ou CNPJ.");
		}
	}
	
	protected void buscarCep(String cep) {
		
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			// Runs on a background worker thread, so the web lookup does not block the UI; every
			// widget write below is posted to the display thread.
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					
					// Consulta o CEP no serviço web
					IBuscaCEP busca = CEPWebService.getCep(cep);
					monitor.worked(20);

					if (busca != null) {
						
						ClienteFornecedor clienteFornecedor = new ClienteFornecedor();
						// The lookup result is copied into a throwaway ClienteFornecedor only to
						// read municipio, endereco and bairro back out of it; no real client is
						// changed.
						busca.setLogradouroClienteFornecedor(clienteFornecedor);
						
						// Como esse aqui vai mexer com a tela (UI), faço desta forma
						Display.getDefault().asyncExec(() -> {
							txtUfLocalEnt.setText(clienteFornecedor.getMunicipio().getEstado().getSigla());
							txtMunicipioLocalEnt.setText(clienteFornecedor.getMunicipio().getNome());
							txtEnderecoLocalEnt.setText(clienteFornecedor.getEndereco());
							txtBairroLocalDesc.setText(clienteFornecedor.getBairro());
							
							// Atualizar o ViewModel
							if (viewModel.getNotaFiscal() != null) {
								viewModel.getNotaFiscal().setCodigoIbgeMuncLocalDesc(clienteFornecedor.getMunicipio().getCodigoIbge().toString());
							}
						});
					} else {
						NotifierHelper.notifyErro("Erro",
									"Não foi encontrado o cep " + cep
									+ " favor verificar o mesmo ou informar o endereço manualmente");
					}
					
					monitor.worked(80);
					monitor.done();
					
					return org.eclipse.core.runtime.Status.OK_STATUS;
				} catch (Exception e) {
					NotifierHelper.notifyErro("Erro",
							"Não foi encontrado o cep " + cep
								+ " favor verificar o mesmo ou informar o endereço manualmente");
					log.error("Erro ao buscar CEP", e);
					return org.eclipse.core.runtime.Status.CANCEL_STATUS;
				}
			}
		};
		
		jobBuscarCep.schedule();
	}
	
	/**
	 * Checar se no campo de ENDEREÇO de retirada ou entrega possui algum valor.
	 * Caso possua algum ele é considerado que está sendo usado o campo de local
	 * de entrega ou retirada diferente do cliente
	 * 
	 * @return true se possui algum valor | false
	 */
	public boolean isLocalEntregaRetirada() {	
		// Only the delivery CEP, name, CPF/CNPJ and state registration are checked; filling only
		// the address, city or district text fields does not count as a different delivery
		// location.
		if (viewModel.getNotaFiscal() != null && 
				(viewModel.getNotaFiscal().getCepLocalDescarga() != null ||
						viewModel.getNotaFiscal().getRazaoSocialLocalDescarga() != null ||
							viewModel.getNotaFiscal().getCpfCnpjLocalDescarga() != null ||
								viewModel.getNotaFiscal().getInscricaoEstLocalDescarga() != null)) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * An empty field shows "R$ 0,00"; any other text gets the "R$ " prefix as it stands. The term
	 * total label changes only when the company preference enables term values.
	 */
	public void formatarValores() {
		lblValorTotalProdutos.setText(
			"".equals(txtValorTotalProdutos.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalProdutos.getText());
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorTotalPrazoR.setText(
				"".equals(txtValorTotalPrazo.getText()) ? "R$ 0,00"
					: "R$ " + txtValorTotalPrazo.getText());
		}
		
		lblValorTotalPagoR.setText(
			"".equals(txtValorTotalPago.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalPago.getText());
		
		lblValorTrocoR.setText(
			"".equals(txtValorTroco.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTroco.getText());
		
		lblValorTotalNotaR.setText(
			"".equals(txtValorTotalNota.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalNota.getText());
	}
	
	public void openObservacaoClienteDialog() {
		// Expects getNotaFiscal() to be non-null; only a missing recipient is checked, in which
		// case the dialog is not opened.
		if (viewModel.getNotaFiscal().getDestinatario() == null) {
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getNotaFiscal().getDestinatario());
		dialog.open();
	}
	
	public TableViewer getTvProdutos() {
		return tvProdutos;
	}

	public void setTvProdutos(TableViewer tvProdutos) {
		this.tvProdutos = tvProdutos;
	}
}
