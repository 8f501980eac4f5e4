/*
 * Static checks run before the point-of-sale and fiscal-document screens open, plus stock and
 * permission gates used during a sale. The screen-opening checks read the logged company's
 * preferences, parameters and SAT device, gather every missing item into one newline-separated
 * text, and throw a single ValidationException at the end. Test-environment and outdated-table
 * notices go out through NotifierHelper and never block. The stock, discount and permission
 * methods instead return a boolean after showing their own dialogs, so callers only act on the
 * result. Each call reads fresh data through PreferenciaHelper, EmpresaHelper and new service
 * instances, and the only shared state is the static ValidatorFactory.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ParametrosEmpresaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroGourmetEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroOrdemServicoEditorInput;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;

/**
 * Classe reponsavel por centralizar as validações nesta aplicação, utiliza o jsr303 javax.validation.
 */
public abstract class ValidatorHelper {

	private static Logger log = Logger.getLogger(ValidatorHelper.class);
	/**
	 * Built once when the class loads and shared by every validar call, which asks it for a
	 * validator each time.
	 */
	private static ValidatorFactory factory = Validation.buildDefaultValidatorFactory();

	/**
	 * Together with the abstract modifier, this private constructor blocks instances from other
	 * classes, and it throws if it is ever reached.
	 */
	private ValidatorHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Efetua a validação da entidade enviada.
	 * 
	 * @param entity Entidade a ser validada, as regras de validações da entidade devem estar anotadas na mesma.
	 * @throws ValidationException
	 */
	public static void validar(Object entity) throws ValidationException {
		// Rules come from the annotations on the entity's class. A valid entity yields an empty
		// set, so nothing is thrown. By the Bean Validation contract, a null entity makes validate
		// throw IllegalArgumentException rather than return.
		Set<ConstraintViolation<Object>> violations = factory.getValidator().validate(entity);
		StringBuilder erro = new StringBuilder();
		List<String> mensagens = Lists.newArrayList();
		// A Set has no defined order, so the order of messages may differ between runs. The joined
		// text and the list always hold the same messages in the same order.
		for (ConstraintViolation<Object> violation : violations) {
			erro.append(violation.getMessage()).append("\n");
			mensagens.add(violation.getMessage());
		}
		// For example, two violations "a" and "b" produce the text "a\nb\n" and the list [a, b].
		// Zero violations leave the builder empty, and the method returns normally.
		if (erro.length() > 0) {
			throw new ValidationException(erro.toString(), mensagens);
		}
	}

	/**
	 * Null test used throughout this class so the preference checks read as conditions.
	 */
	public static boolean isNull(Object object) {
		if (object == null) {
			return true;
		}
		return false;
	}

	public static boolean isNotNull(Object object) {
		if (object != null) {
			return true;
		}
		return false;
	}

	/**
	 * Each of the five NFC-e settings is checked on its own, so the user sees every gap in a
	 * single exception instead of fixing them one at a time.
	 */
	public static void validarAberturaPontoDeVendaNfcEditor() throws ValidationException {
		log.info("Validando dados para abertura do PDV NFC-e");
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		StringBuilder erro = new StringBuilder();
		if (isNull(prefs)) {
			erro.append("Não encontrada as preferências da empresa").append("\n");
		} else {
			if (isNull(prefs.getAmbienteNfc())) {
				erro.append("Não foi informado o ambiente para vendas nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getFormaNfce())) {
				erro.append("Não foi informado a forma para vendas nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getCfopPadraoNfc())) {
				erro.append("Não foi informado o CFOP padrão para vendas nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getNumInicialNfc())) {
				erro.append("Não foi informado a numeração inicial para vendas nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getSerieNfc())) {
				erro.append("Não foi informado a série para vendas nos parâmetros da empresa").append("\n");
			}
			// The homologation notice is independent of the missing-field checks, so it can appear
			// just before the exception for other fields.
			if (AmbienteEnum.HOMOLOGACAO.equals(prefs.getAmbienteNfc())) {
				NotifierHelper.notifyWarnShort("Ambiente de homologação", "Emissão em ambiente de homologação. Sem validade fiscal!");
			}
		}
		if (erro.length() > 0) {
			// Only the joined text is passed, and the message list is null, unlike in validar.
			throw new ValidationException(erro.toString(), null);
		}
	}

	/**
	 * Valida os atributos antes de abrir a tela de emissão de NFe.
	 * 
	 * @throws ValidationException
	 */
	public static void validarAberturaEmitirNFeEditor() throws ValidationException {
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		StringBuilder erro = new StringBuilder();
		if (isNull(prefs)) {
			erro.append("Não encontrada as preferências da empresa").append("\n");
		} else {
			if (isNull(prefs.getAmbiente())) {
				erro.append("Não foi informado o ambiente nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getForma())) {
				erro.append("Não foi informado a forma nos parâmetros da empresa").append("\n");
			}
			// The form is compared to the exact lowercase string "normal". Any other value,
			// including a different letter case, triggers the contingency warning but does not
			// block.
			if (isNotNull(prefs.getForma()) && !prefs.getForma().equals("normal")) {
				NotifierHelper.notifyWarn("Atenção!", "Emissão em SCAN. Verifique se o tipo normal está disponível e troque imediatamente!");
			}
			if (AmbienteEnum.HOMOLOGACAO.equals(prefs.getAmbiente())) {
				NotifierHelper.notifyWarnShort("Ambiente de homologação", "Emissão em ambiente de homologação. Sem validade fiscal!");
			}
			// The IBPT table check and the connectivity check below only warn. Neither adds to the
			// error text.
			if (!VersaoHelper.isVersaoAtualizadaIbpt()) {
				NotifierHelper.notifyWarn("Tabela IBPT desatualizada", "A tabela IBPT está desatualizada. Recomenda-se que seja feita a atualização para evitar multas!");
			}
		}
		// This runs even when preferences are missing, so a host lookup happens every time the
		// NF-e screen opens.
		if (!isConnected()) {
			NotifierHelper.notifyErro("Sem acesso à Internet", "Não foi possível estabelecer uma conexão com à Internet!", 5);
		}
		if (erro.length() > 0) {
			throw new ValidationException(erro.toString(), null);
		}
	}

	/**
	 * Valida os atributos antes de abrir a tela de emissão de CTe Eletrônico.
	 * 
	 * @throws ValidationException
	 */
	public static void validarAberturaEmitirCTeEditor() throws ValidationException {
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		StringBuilder erro = new StringBuilder();

		// The company CliFor and the parameter record are checked before the preferences, so their
		// messages come first in the error text.
		if (isNull(EmpresaHelper.getEmpresaLogada().getCliFor())) {
			erro.append("Não encontrado o 'CliFor' no cadastro da empresa").append("\n");
		}
		// A new service instance is created only to test that find returns something. The result
		// is not kept.
		if (isNull(new ParametrosEmpresaService().find())) {
			erro.append("Não encontrado os parâmetros da empresa").append("\n");
		}
		if (isNull(prefs)) {
			erro.append("Não encontrada as preferências da empresa");
		} else {
			if (isNull(prefs.getAmbienteCte())) {
				erro.append("Não foi informado o ambiente nos parâmetros da empresa").append("\n");
			}
			if (isNull(prefs.getFormaCte())) {
				erro.append("Não foi informado a forma nas preferências da empresa").append("\n");
			}
			// The CT-e form is an enum here. Any value other than NORMAL warns, and its uppercase
			// description goes into the text.
			if (isNotNull(prefs.getFormaCte()) && !prefs.getFormaCte().equals(FormaEmissaoCteEnum.NORMAL)) {
				NotifierHelper.notifyWarn("Atenção!", String.format("Emissão em %s. Verifique se o tipo normal está disponível e troque imediatamente!", prefs.getFormaCte().getDescricao()
						.toUpperCase()));
			}
			if (AmbienteConhecimentoTransporteEnum.HOMOLOGACAO.equals(prefs.getAmbienteCte())) {
				NotifierHelper.notifyWarnShort("Ambiente de homologação", "Emissão em ambiente de homologação. Sem validade fiscal!");
			}
		}

		if (erro.length() > 0) {
			throw new ValidationException(erro.toString(), null);
		}
	}

	/**
	 * Valida os atributos antes de abrir a tela de emissão de NFSe.
	 * 
	 * @throws ValidationException
	 */
	public static void validarAberturaNotaFiscalServicoEditor() throws ValidationException {
		// For NFS-e, the environment is the only preference field required.
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		StringBuilder erro = new StringBuilder();

		if (isNull(EmpresaHelper.getEmpresaLogada().getCliFor())) {
			erro.append("Não encontrado o 'CliFor' no cadastro da empresa").append("\n");
		}
		if (isNull(new ParametrosEmpresaService().find())) {
			erro.append("Não encontrado os parâmetros da empresa").append("\n");
		}
		if (isNull(prefs)) {
			erro.append("Não encontrada as preferências da empresa").append("\n");
		} else {
			if (isNull(prefs.getAmbienteNfse())) {
				erro.append("Não foi informado o ambiente para vendas nos parâmetros da empresa").append("\n");
			}
			if (AmbienteNFSeEnum.HOMOLOGACAO.equals(prefs.getAmbienteNfse())) {
				NotifierHelper.notifyWarnShort("Ambiente de homologação", "Emissão em ambiente de homologação. Sem validade fiscal!");
			}

		}
		if (erro.length() > 0) {
			throw new ValidationException(erro.toString(), null);
		}
	}

	public static void validarAberturaPontoDeVendaSATEditor() throws ValidationException {

		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		StringBuilder erro = new StringBuilder();

		if (isNull(EmpresaHelper.getEmpresaLogada().getCliFor())) {
			erro.append("Não encontrado o 'CliFor' no cadastro da empresa").append("\n");
		}
		if (isNull(new ParametrosEmpresaService().find())) {
			erro.append("Não encontrado os parâmetros da empresa").append("\n");
		}

		try {
			// If getSATFiscal throws CupomFiscalSATException, the rest of this block is skipped,
			// including the environment check, the test warning and the device field checks. One
			// generic message about missing coupon parameters replaces them.
			SatFiscal sat = EmpresaHelper.getSATFiscal();
			if (isNotNull(prefs) && isNull(prefs.getAmbienteSAT())) {
				erro.append("Não foi informado o ambiente para vendas nos parâmetros do cupom fiscal").append("\n");
			}

			// prefs is read here only when present. A missing preference record is reported only
			// after the SAT block, after these reads.
			if (isNotNull(prefs) && AmbienteCupomFiscalEnum.TESTES.equals(prefs.getAmbienteSAT())) {
				NotifierHelper.notifyWarnShort("Ambiente de Testes", "Emissão em ambiente de Testes. Sem validade fiscal!");
			}

			// The activation code and the commercial-application signature are checked only when a
			// device record exists. Otherwise one message reports the missing device.
			if (isNull(sat)) {
				erro.append("Não foi informado o equipamento SAT nos parâmetros do cupom fiscal").append("\n");
			} else {
				if (isNull(sat.getCodigoAtivacao())) {
					erro.append("Não foi informado o código de ativação nos parâmetros do cupom fiscal").append("\n");
				}
				if (isNull(sat.getAssinaturaAc())) {
					erro.append("Não foi informado a assinatura do aplicativo comercial nos parâmetros do cupom fiscal").append("\n");
				}
			}

		} catch (CupomFiscalSATException e) {
			erro.append("Não encontrada os parâmetros para o cupom fiscal").append("\n");
		}
		// The IBPT warning runs whatever the SAT lookup produced, even after the exception path.
		if (!VersaoHelper.isVersaoAtualizadaIbpt()) {
			NotifierHelper.notifyWarn("Tabela IBPT desatualizada", "A tabela IBPT está desatualizada. Recomenda-se que seja feita a atualização para evitar multas!");
		}
		if (isNull(prefs)) {
			erro.append("Não encontrada as preferências da empresa").append("\n");
		}
		if (erro.length() > 0) {
			throw new ValidationException(erro.toString(), null);
		}
	}

	/**
	 * Retorna se o computador possui acesso com a Internet.
	 * 
	 * @return {@link Boolean}
	 */
	public static boolean isConnected() {
		try {
			// Only DNS resolution of a fixed public host name is attempted, and no connection is
			// opened. A resolved name, possibly from the resolver cache, counts as connected, and
			// only UnknownHostException counts as offline.
			InetAddress.getByName("www.google.com");
			return true;
		} catch (UnknownHostException eh) {
			log.error("Não foi possível estabelecer uma conexão com a internet", eh);
			return false;
		}
	}

	/**
	 * Retorna se o cpf ou cnpj informado é válido
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isCpfCnpjValido(String cpfCnpj) {

		// StringUtils.isEmpty covers both null and "". After that, the length alone chooses the
		// rule: 11 characters go to the CPF check, 14 to the CNPJ check, and any other length
		// fails. The input is not stripped first, so punctuation counts toward the length.
		if (StringUtils.isEmpty(cpfCnpj)) {
			NotifierHelper.notifyErro("Não foi informado o número do CPF/CNPJ");
			return false;
		}
		if (cpfCnpj.length() == 11) {
			if (!CpfValidator.isCPF(cpfCnpj)) {
				NotifierHelper.notifyErro("O CPF informado é inválido");
				return false;
			}
		} else if (cpfCnpj.length() == 14) {
			// A new CnpjValidator is created per call and given no context argument.
			if (!new CnpjValidator().isValid(cpfCnpj, null)) {
				NotifierHelper.notifyErro("O CNPJ informado é inválido");
				return false;
			}
		} else {
			NotifierHelper.notifyErro("O número informado não corresponde a um CPF/CNPJ");
			return false;
		}
		return true;
	}

	/**
	 * Retorna se o CNPJ informado é válido
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isCnpjValido(String cnpj) {
		// The checks run in order, and the first failure notifies and returns false. An empty
		// value, a wrong length and a bad check result each get their own message.
		if (StringUtils.isEmpty(cnpj)) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi informado o número do CNPJ");
			return false;
		}
		if (cnpj.length() != 14) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CNPJ");
			return false;
		}
		if (!new CnpjValidator().isValid(cnpj, null)) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
			return false;
		}
		return true;
	}

	/**
	 * Valida o estoque do produto.
	 * 
	 * @param produto
	 * @param quantidade
	 * @return
	 */
	public static boolean validarEstoqueProduto(Produto produto, BigDecimal quantidade) {
		// Delegates with zero as the conditional quantity, so only the product's own stock figure
		// is compared.
		return validarEstoqueProduto(produto, quantidade, BigDecimal.ZERO);
	}

	/**
	 * Valida o estoque do produto.
	 * 
	 * @param produto
	 * @param quantidade
	 * @param quantidadeCondicional
	 * @return
	 */
	public static boolean validarEstoqueProduto(Produto produto, BigDecimal quantidade, BigDecimal quantidadeCondicional) {
		// Only the id is taken from the argument. The product is reloaded so the comparison uses
		// stored values, not whatever the caller's object holds.
		Produto prod = new ProdutoService().find(produto.getId());
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		// The figure compared against the request is the product's getQuantidadeMinima plus the
		// conditional quantity.
		BigDecimal estoqueProduto = prod.getQuantidadeMinima().add(quantidadeCondicional);
		// Stock strictly between 0 and 1 always passes. For example, with stock 0.4, a request of
		// 2 and validation on, the fractional warning beeps and the method still returns true.
		if (estoqueProduto.compareTo(BigDecimal.ZERO) > 0 && estoqueProduto.compareTo(BigDecimal.ONE) < 0) {
			if (validarEstoqueInsuficiente && quantidade.compareTo(estoqueProduto) > 0) {
				ProdutoHelper.beepMensagem();
				NotifierHelper.notifyWarn("Alerta de Qtde. Fracionada", "A quantidade solicitada é fracionada e abaixo de 1 unidade.");
			}
			return true;
		}
		BigDecimal estoqueTotal = estoqueProduto;
		// For example, with stock 5 and a request of 7, validation on opens the error dialog and
		// returns false. With validation off, any request returns true.
		if (validarEstoqueInsuficiente && estoqueTotal.compareTo(quantidade) < 0) {
			ProdutoHelper.beepMensagem();
			MessageHelper.openError("Produto indisponível no estoque", String.format("Quantidade [%s] insuficiente em estoque.\n\nPRODUTO\nCódigo: %s\nDescrição: %s\nQuantidade em estoque: %s",
					quantidade, prod.getCodigoInterno(), prod.getDescricao(), estoqueTotal));
			return false;
		}

		return true;

	}

	public static boolean validarEstoqueProdutoOrcamento(Produto produto, BigDecimal quantidade) {
		return validarEstoqueProdutoOrcamento(produto, quantidade, BigDecimal.ZERO);
	}

	public static boolean validarEstoqueProdutoOrcamento(Produto produto, BigDecimal quantidade, BigDecimal quantidadeCondicional) {
		// Budgets use their own preference flag and have no fractional exception. For example,
		// with stock 0.5, a request of 1 is refused when the flag is on.
		Produto prod = new ProdutoService().find(produto.getId());
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getValidarEstoqueInsuficienteOrcamento() && prod.getQuantidadeMinima().add(quantidadeCondicional).compareTo(quantidade) < 0) {
			ProdutoHelper.beepMensagem();
			// Here %n gives the platform line separator, while the sale variant above writes
			// literal \n.
			MessageHelper.openError("Produto indisponível no estoque", String.format("Quantidade [%s] insuficiente em estoque.%n%nPRODUTO%nCódigo: %s%nDescrição: %s%nQuantidade em estoque: %s", quantidade, prod.getCodigoInterno(), prod.getDescricao(), prod.getQuantidadeMinima().add(quantidadeCondicional)));
			return false;
		}
		return true;

	}

	public static boolean validarEstoqueProdutoDePedido(Produto produto, BigDecimal quantidade, Pedido pedido) {
		// The order variant adds no conditional quantity. The order is used only for its number in
		// the message.
		Produto prod = new ProdutoService().find(produto.getId());
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getValidarEstoqueInsuficiente() && prod.getQuantidadeMinima().compareTo(quantidade) < 0) {
			ProdutoHelper.beepMensagem();
			MessageHelper.openError("Produto indisponível no estoque", String.format("Quantidade [%s] insuficiente em estoque.%n%nPRODUTO%nCódigo: %s%nDescrição: %s%nQuantidade em estoque: %s, %nPedido n°%s", quantidade, prod.getCodigoInterno(), prod.getDescricao(), prod.getQuantidadeMinima(), pedido.getNumeroPedido()));
			return false;
		}
		return true;
	}

	public static boolean validarEstoqueReservadoProduto(Produto produto, BigDecimal quantidade) {
		return validarEstoqueReservadoProduto(produto, quantidade, BigDecimal.ZERO);
	}

	public static boolean validarEstoqueReservadoProduto(Produto produto, BigDecimal quantidade, BigDecimal quantidadeCondicional) {
		// A null product, quantity or conditional quantity returns false at once, with no lookup
		// and no dialog.
		if (produto == null || quantidade == null || quantidadeCondicional == null)
			return false;
		Produto prod = new ProdutoService().find(produto.getId());
		// With insufficient-stock validation off, the item passes without any stock being read.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getValidarEstoqueInsuficiente()) {
			return true;
		} else {
			// Available stock strictly between 0 and 1 passes before the conditional quantity is
			// even added.
			if (prod.getQuantidadeDisponivel().compareTo(BigDecimal.ZERO) > 0 && prod.getQuantidadeDisponivel().compareTo(BigDecimal.ONE) < 0)
				return true;
			BigDecimal estoqueTotal = prod.getQuantidadeDisponivel().add(quantidadeCondicional);
			if (estoqueTotal.compareTo(quantidade) < 0) {
				// A shortage is allowed outright unless the preference forbids selling reserved
				// stock. When it is forbidden, the password preference decides whether the user
				// can override.
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoPermitirVendaEstoqueReservado()) {
					return true;
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaVendaEstoqueReservado()) {
					ProdutoHelper.beepMensagem();
					String mensagem = String.format(
							"O produto não contém quantidade suficiente disponível.\nQuantidade disponível [%s], reservada [%s]\n\nDeseja inserir-lo mesmo assim?",
							estoqueTotal,
							prod.getQuantidadeReservada());
					// Return code YES_ID is treated as the yes answer. Only then is the password dialog
					// opened, and its code OK accepts the item. A no answer falls through to the
					// error dialog and ends in false.
					if (MessageHelper.openQuestionYesNo(mensagem) == IDialogConstants.YES_ID) {
						final SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.VALIDAR_ESTOQUE_RESERVADO);
						if (solicitacaoSenha.open() == Window.OK) {
							return true;
						} else {
							return false;
						}
					}
				}
				// Reached on a shortage when selling reserved stock is forbidden and either no
				// password is requested or the user answered no. For example, with 3 available, 0
				// conditional and a request of 5, the error dialog opens and the method ends in
				// false.
				ProdutoHelper.beepMensagem();
				MessageHelper.openError("Produto indisponível no estoque",
						String.format("Quantidade [%s] insuficiente em estoque.\n\nPRODUTO\nCódigo: %s\nDescrição: %s\nQuantidade disponível: %s", quantidade, prod.getCodigoInterno(),
								prod.getDescricao(), estoqueTotal));
			} else {
				return true;
			}
		}
		// Only the refused-shortage path arrives here. Every other branch has already returned.
		return false;
	}

	/**
	 * Unlike the other stock checks, this one uses the passed product's fields without reloading.
	 * A null minimum skips the check.
	 */
	public static boolean validarEstoqueMinimo(Produto produto, BigDecimal quantidade) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			// The warning fires only when the stock left after the sale lies between 0 and the
			// minimum, inclusive. For example, with 10 available and a minimum of 3, a sale of 8
			// leaves 2 and warns. A sale of 11 leaves -1, so there is no warning and the method
			// returns true.
			if (produto.getEstoqueMinimo() != null && produto.getEstoqueMinimo().compareTo(produto.getQuantidadeDisponivel().subtract(quantidade)) >= 0
					&& produto.getQuantidadeDisponivel().subtract(quantidade).compareTo(BigDecimal.ZERO) >= 0) {
				ProdutoHelper.beepMensagem();
				MessageHelper.openWarning(String.format(
						"Estoque mínimo atingido!%n%n- Produto %s - %s%n- Quantidade em estoque [%s] %n- Estoque mínimo [%s].%n%n",
						produto.getCodigoInterno(),
						produto.getDescricao(),
						produto.getQuantidadeDisponivel(),
						produto.getEstoqueMinimo()));
				// Without this preference the warning is informational and the method returns
				// true. With it, the result depends on the password dialog.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaEstoqueMinimoAtingido()) {
					final SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.VALIDAR_ESTOQUE_MINIMO);
					if (solicitacaoSenha.open() == Window.OK) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean verificarAplicacaoDescontoVenda() {
		// The discount is free unless the preference demands a password. In that case only dialog
		// code OK allows it.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaDescontoVenda()) {
			final SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.DESCONTO_VENDA);
			if (solicitacaoSenha.open() == Window.OK) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	public static boolean validarAberturaEditorOrdemServico() {
		// A missing parameter record always returns false. Answering yes also opens the parameter
		// editor, so the caller should not continue opening the service-order screen.
		final ParametroOrdemServico parametroOrdemServico = new ParametroOrdemServicoViewModel().findByEmpresa(EmpresaHelper.getEmpresaLogada());
		if (parametroOrdemServico == null) {
			if (MessageHelper.openQuestionWarnYesNo("Não foram encontrados parâmetros de ordem de serviço, deseja cadastrar agora?") == IDialogConstants.YES_ID) {
				EditorHelper.abrirEditor(new ParametroOrdemServicoEditorInput(), "br.com.velvonor.ecf.parametroOrdeServicoEditor");
				return false;
			}
			return false;
		}
		return true;
	}

	public static boolean validarParametrosGourmet() {
		// Same flow as the service-order check, but for gourmet parameters and their editor id.
		final ParametroGourmet parametroGourmet = new ParametroGourmetViewModel().findByEmpresa(EmpresaHelper.getEmpresaLogada());
		if (parametroGourmet == null) {
			if (MessageHelper.openQuestionWarnYesNo("Não foram encontrados parâmetros de gourmet, deseja cadastrar agora?") == IDialogConstants.YES_ID) {
				EditorHelper.abrirEditor(new ParametroGourmetEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroGourmetEditor");
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Retorna se o papel do usuario logado tem permissão de alterar o valor unitário no ponto de venda
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isPermitidoAlterarValorUnitario() {
		// A role without the permission can still pass by entering a password in the dialog, where
		// code OK means accepted.
		if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda()) {
			final SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_UNITARIO);
			if (solicitacaoSenha.open() == Window.OK) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Retorna se o papel do usuario logado tem permissão de ocultar os totalizadores do delivery
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isPermitidoOcultarTotalizadores() {
		// This is a direct read of the role flag, and unlike isPermitidoAlterarValorUnitario there
		// is no password fallback.
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoOcultarTotalizadoresDelivery();
	}

	/**
	 * Retorna se o papel do usuario logado tem permissão para ocultar valores de pedidos
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isPermissaoOcultarValoresPedidos() {
		// Direct read of the role flag, with no dialog and no fallback.
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoOcultarValoresPedidos();
	}

	/**
	 * Retorna se o papel do usuario logado tem permissão para visualizar o estoque com custo
	 * 
	 * @return {@link Boolean}.
	 */
	public static boolean isPermissaoEstoqueComCusto() {
		// Direct read of the role flag, with no dialog and no fallback.
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoEstoqueComCusto();
	}

	/**
	 * Verifica se as vendas origem do documento fiscal possuem pedidos já concluídos ou cancelados.
	 * 
	 * @param documentoFiscal Documento fiscal a ser validado.
	 * @return IStatus, caso ok contém o status OK_STATUS, se algum pedido estiver concluído ou cancelado contém CANCEL_STATUS.
	 */
	public static IStatus verificarVendaOrigemPedido(IDocFiscal documentoFiscal) {
		// A null or empty origin list is treated as nothing to check, so the result is OK.
		if (documentoFiscal.getOrigemVenda() != null && !documentoFiscal.getOrigemVenda().isEmpty()) {
			for (VendasOrigem vendaOrigem : documentoFiscal.getOrigemVenda()) {

				// Origins with no linked order are skipped. They can never cause a cancel result.
				if (vendaOrigem.getPedido() == null){
					continue;
				}
				// Each order is reloaded by id so its current status is checked. The first
				// concluded or cancelled order returns CANCEL_STATUS at once, and the remaining
				// origins are not examined.
				Pedido pedido = new PedidoViewModel().find(vendaOrigem.getPedido().getId());
				if (pedido.getStatusPedido().equals(Status.CONCLUIDO) || pedido.getStatusPedido().equals(Status.CANCELADO)) {
					return org.eclipse.core.runtime.Status.CANCEL_STATUS;
				}
			}

			// Reached only after every order-linked origin has been reloaded and found neither
			// concluded nor cancelled.
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}
}
