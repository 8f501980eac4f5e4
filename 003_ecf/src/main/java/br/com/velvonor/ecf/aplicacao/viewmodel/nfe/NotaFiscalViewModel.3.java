package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.List;
import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;

public class NotaFiscalViewModel extends NotaFiscalService {

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();

	private void cnpjAutorizadoDownloadXml() {
		List<String> cnpjAutoXML = Lists.newArrayList();
		// Existing entries are kept as they are, including duplicates; the checks below only avoid
		// adding new copies.
		if(notaFiscal.getCnpjAutoXML() != null && !notaFiscal.getCnpjAutoXML().isEmpty()){
			cnpjAutoXML.addAll(notaFiscal.getCnpjAutoXML());
		}
		if(notaFiscal.getEmitente() != null && notaFiscal.getEmitente().getCpfCnpj() != null && !isCpfCnpjJaAdicionado(notaFiscal.getEmitente().getCpfCnpj(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getEmitente().getCpfCnpj());
		}
		if(notaFiscal.getTransportador() != null && notaFiscal.getTransportador().getCpfCnpj()!= null 
				&& !isCpfCnpjJaAdicionado(notaFiscal.getTransportador().getCpfCnpj(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getTransportador().getCpfCnpj());
		}
		if(notaFiscal.getCpfCnpjContabilidade() != null && !isCpfCnpjJaAdicionado(notaFiscal.getCpfCnpjContabilidade(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getCpfCnpjContabilidade());
		}
		// Runs after every addition, so the recipient's own CPF/CNPJ never stays in the authorised
		// list, even when it equals the emitente or the transportador. Only one occurrence is
		// removed; duplicates already in the stored list are not.
		if(notaFiscal.getDestinatario().getCpfCnpj() != null
				&& cnpjAutoXML.contains(notaFiscal.getDestinatario().getCpfCnpj())){
			cnpjAutoXML.remove(notaFiscal.getDestinatario().getCpfCnpj());
		}
		notaFiscal.setCnpjAutoXML(cnpjAutoXML);
	}

	/**
	 * Exact, case-sensitive match; formatting differences such as punctuation count as different
	 * values.
	 */
	private boolean isCpfCnpjJaAdicionado(String cpfCnpj, List<String> cnpjAutoXML){
		for (String list : cnpjAutoXML) {
			if(list.equals(cpfCnpj)){
				return true;
			}
		}
		return false;
	}

	public IStatus salvarRegistro() {
		try {
			// When pagamento is allowed, a "sem pagamento" entry is always inserted; otherwise
			// only when at least one item's CFOP is a remessa without financial movement, and at
			// most once.
			if (!notaFiscal.isPermitirSemPagamento()) {
				for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
					if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
						inserirPagamentoSemPagamentoItem();
						break;
					}
				}
			} else
				inserirPagamentoSemPagamento();

			// Finalidade "2" needs exactly one referenced key. A non-null empty list passes here
			// and is rejected by the broader check further down.
			if (notaFiscal.getFinalidade().equals("2") && notaFiscal.getChavesAcessoReferenciadas() == null) {
				throw new ValidationException("Para nota complementar:\n"
						+ "É necessário informar pelo menos uma chave de acesso referenciada", null);
			} else if (notaFiscal.getFinalidade().equals("2") && notaFiscal.getChavesAcessoReferenciadas().size() > 1){
				throw new ValidationException("Para nota complementar é possivel informar somente 1 chave de acesso referenciada",
						null);
			}

			if (notaFiscal.getNotaFiscalId().getSerie() == null)
				throw new ValidationException("A série não foi informada", null);

			// Foreign recipients skip the registration check; a failed check cancels without a
			// dialog from this method.
			if (!notaFiscal.getDestinatario().isExterior() && !ClienteFornecedorHelper.validarCliForEmissao(notaFiscal.getDestinatario(), ""))
				return Status.CANCEL_STATUS;

			if (!verificarValorTotalFormaPagamento()) {
				NotifierHelper.notifyWarn("Atenção!", "Valor total da nota difere do valor total de pagamentos.\nPor favor, verifique as formas de pagamento da nota fiscal.");
				return Status.CANCEL_STATUS;
			}

			// Must run before the save so the authorised list goes out with the persisted note.
			cnpjAutorizadoDownloadXml();
			
			// The natureza description is cut to its first 70 characters.
			if(notaFiscal.getDescricaoNatureza() != null && notaFiscal.getDescricaoNatureza().length() > 70){
				notaFiscal.setDescricaoNatureza(notaFiscal.getDescricaoNatureza().substring(0,70));
			}

			/* Cálculo Valor Impostos Pagos - IBPT */
			calcularImpostosIbpt();

			informarPagamentosInformacoesComplementares();
			informarFcpInterno();

			if (notaFiscal.isNotaComIcmsPartilha())
				informarIcmsPartilha();


			if(!notaFiscal.isContabil() && !notaFiscal.isEntrada()){
				Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
				if(pref.getValidarEstoqueInsuficiente()){
					List<ItemNotaFiscal> itens = notaFiscal.getItensNotaFiscal();
					List<String> produtos = Lists.newArrayList();
					for (ItemNotaFiscal itemNotaFiscal : itens) {
						Produto prod = new ProdutoService().find(itemNotaFiscal.getProduto().getId());
						// Compares the requested quantity against the product's minimum quantity,
						// reading the product fresh from the service for each item.
						if(itemNotaFiscal.getQuantidade().compareTo(prod.getQuantidadeMinima()) > 0){
							produtos.add(prod.getCodigoDescricao());
						}
					}
					// Consignment returns are saved even when items are flagged.
					if(!produtos.isEmpty() && notaFiscal.getConsignacaoDevolucao() == null){
						MessageHelper.openErrorMultiStatus("A nota fiscal não pode ser salva poís os seguintes produtos não possuem quantidade em estoque:", produtos);
						return Status.CANCEL_STATUS;
					}
				}
			}

			if (!notaFiscal.isContabil() && PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && notaFiscal.getVendedorFuncionario() == null) {

				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();

				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return Status.CANCEL_STATUS;
				} else{
					notaFiscal.setVendedorFuncionario(funcionario);
				}

			}

			if(!notaFiscal.isEntrada()){
				// Exportation data is skipped only for presencial ("1") operations whose natureza
				// code starts with "5".
				if(!notaFiscal.getIndPres().equals("1") || !notaFiscal.getNatureza().getCodigo().startsWith("5"))
					if (isNotaExterior(notaFiscal) && 
							(notaFiscal.getUFSaidaPais() == null ||
									notaFiscal.getLocDespacho() == null ||
									notaFiscal.getLocExporta() == null)) {
						MessageHelper.openError("Nota de Exportação","É obrigatório informar os dados de exportação");
						return Status.CANCEL_STATUS;
					}
			}

			if (!notaFiscal.isEntrada() &&
					notaFiscal.isIdentificadorIntermediador() 
					&& notaFiscal.getIndIntermed() != null && notaFiscal.getIndIntermed().equals("1") &&
					(notaFiscal.getCnpjIntermed() == null || notaFiscal.getIdenticadorIntermed() == null)){

				throw new ValidationException("Obrigatório informar CNPJ e Identificador cadastrado para o \n" +
						"Indicativo de Intermediador selecionado", null);
			}

			
			if (!notaFiscal.isEntrada() &&
					notaFiscal.isIdentificadorIntermediador() 
					&& notaFiscal.getIndIntermed() != null && notaFiscal.getIndIntermed().equals("1")
					&& !new CnpjValidator().isValid(notaFiscal.getCnpjIntermed(), null)){

				throw new ValidationException("CNPJ do Intermediador inválido", null);
			}

			String tipoCfop = notaFiscal.getNatureza().getTipoCfop().getEntradaSaida();
			// Tipo de faturamento 0 requires an entrada ("E") CFOP; every other value requires
			// saída ("S").
			if (notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0) {
				if (!tipoCfop.equals("E"))
					throw new ValidationException("A natureza da operação informada não é de entrada", null);

				/* Validações não pode continuar sem um catch, dessa forma o validationException que quebra o fluxo da aplicação pois ela dá um return. */
			} else if (!tipoCfop.equals("S"))
				throw new ValidationException("A natureza da operação informada não é de saída", null);

			if ((notaFiscal.getFinalidade().equalsIgnoreCase("4") ||
					notaFiscal.getFinalidade().equalsIgnoreCase("2") || 
					notaFiscal.isNotaOperacaoPresencialForaEstabelecimento()) && 
					(notaFiscal.getChavesAcessoReferenciadas() == null
					|| notaFiscal.getChavesAcessoReferenciadas().isEmpty())) {
				throw new ValidationException("A chave de acesso da nota fiscal eletrônica referenciada deve ser informada!", null);
			}

			if (notaFiscal.isContranotaProdutorRural() &&
					notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0 &&
					(notaFiscal.getNotasProdutorRuralReferenciadas() == null ||
					notaFiscal.getNotasProdutorRuralReferenciadas().isEmpty()))
				throw new ValidationException("Para Contranota de Produtor Rural deverá ser referenciado o documento fiscal.", null);

			/* Validações de Entrada */
			verificarCfopItens();

			verificarCstIpiItens();

			verificarCstIcmsItens();

			setInfComplementaresCstICMSDiferido();

			// Complementary notes ("2") may be saved with no payment form; all others get a
			// default one.
			if (notaFiscal.getFormasPagamento().isEmpty() && !notaFiscal.getFinalidade().equalsIgnoreCase("2")) {
				adicionarFormaPagamento(null);
			}

			boolean duplicata = false;

			for (FormaPagamentoNF pgto : notaFiscal.getFormasPagamento()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA))
					duplicata = true;
			}

			// Duplicatas are dropped when no payment form is DUPLICATA.
			if (!duplicata && !notaFiscal.getDuplicatas().isEmpty()) {
				notaFiscal.setDuplicatas(null);
			}

			Boolean isBonificacao = false;

			for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
				if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
					isBonificacao = true;
					break;
				}
			}
			
			// Only a total above the amount paid blocks the save; an overpayment passes here. The
			// document total is rounded to two places first, so 10.004 against 10.00 paid does not
			// fail.
			if (!isBonificacao && (MoneyHelper.arredondarDuasCasas(notaFiscal.getValorTotalDocumento()).compareTo(notaFiscal.getValorTotalPago())) > 0) {
				throw new ValidationException("Valor total pago é diferente do total da nota!", null);
			} else {
				// The number is refreshed from the preference series only for already existing
				// notes that have no alteration user.
				if (notaFiscal.getLog().getUsuarioAlteracao() == null && notaFiscal.isJaExistente())
					atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());
			}

			// The access key is regenerated on every save, so changes to number, series or date
			// since the last save are picked up.
			String chaveAcesso = notaFiscal.getNumeroChaveAcesso();
			if (StringUtils.isEmpty(chaveAcesso))
				notaFiscal.setNumeroChaveAcesso(ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscal.getChaveAcessoSemDV()));
			else {
				String chaveAtualizada = ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscal.getChaveAcessoSemDV());
				if (!chaveAtualizada.equalsIgnoreCase(chaveAcesso))
					notaFiscal.setNumeroChaveAcesso(chaveAtualizada);
			}

			arrumarPosicao();

			atualizarDataEmissao();

			// The order and budget statuses are updated around saveOrUpdate; the order status is
			// updated before persisting and the budget status after.
			atualizaStatusNotaGeradaPedido(notaFiscal);

			saveOrUpdate(notaFiscal);

			atualizaStatusOrcamento(notaFiscal);

			atualizarObservacaoVale();
			
			return Status.OK_STATUS;
		} catch (ValidationException msg) {
			showValidationDialog(msg.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException jpaRollbackHibernateException) {
			SQLException ex = ExceptionHelper.getNextException(jpaRollbackHibernateException);
			jpaRollbackHibernateException.printStackTrace();
			log.error("Erro ao cadastrar/atualizar no banco.", (ex == null) ? jpaRollbackHibernateException : ex);
			// A rollback that mentions the idx_consig index is shown as an already finalised
			// conditional.
			if(jpaRollbackHibernateException.getMessage().contains("idx_consig")){
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.",
						"Condicional de origem já finalizada");
			}else {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.",
						(ex == null) ? jpaRollbackHibernateException.getMessage() : ex.getMessage(),
						ExceptionHelper.getStackTrace(jpaRollbackHibernateException));
			}
			return Status.CANCEL_STATUS;
		} catch (Exception ex) {
			log.error("Erro ao salvar a Nota Fiscal.", ex);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", 
					ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		}
	}

	public IStatus transmitirAposSalvo() {
		// Without company preferences nothing is transmitted.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			MessageHelper.openError("Erro ao iniciar a transmissão da Nota Fiscal",
					"Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		if ((PreferenciaHelper.getPreferenciaEmpresaLogada().getTransmitirAoSalvar())) {
			if (transmitirNfe(notaFiscal))
				return Status.OK_STATUS;
			return Status.CANCEL_STATUS;
		} else
			return openDialogToggleTransmissaoNota();
	}

	public void calcularImpostosIbpt() {
		BigDecimal valorImposto = BigDecimal.ZERO;
		BigDecimal valorTotal = BigDecimal.ZERO;
		String aliquotaFormatada;
		boolean isCfopComodato = false;
		String msg = "";
		
		CFOPService cfopService = new CFOPService();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			// Devolução items are left out of both the total and the tax sum.
			if (!cfopService.isDevolucao(item.getCfop().getCodigo())) {
				valorTotal = valorTotal.add(item.getValorTotal());
				valorImposto = valorImposto.add(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));
			}
		}

		// Avoids the percentage calculation when the tax is zero, which would otherwise divide
		// against the total; zero is shown as "0".
		if (BigDecimal.ZERO.compareTo(valorImposto) == 0) {
			aliquotaFormatada = NumberFormat.getInstance().format(valorImposto);
		} else {
			aliquotaFormatada = NumberFormat.getInstance().format(MoneyHelper.calcularPercentualValorQuatroCasas(valorTotal, valorImposto));
		}

		// verifica se o CFOP é Comodato para não adicionar informações complementares
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (cfopService.getCfopComodato().contains(item.getCfop().getCodigo()))				
				isCfopComodato = true;
		}

		if (!isCfopComodato) {
			// Adiciona frase do IBPT
			if(valorImposto.compareTo(BigDecimal.ZERO) >= 0){
				msg = new StringBuilder("Valor aproximado dos impostos pagos: ").append(NumberFormat.getCurrencyInstance().format(valorImposto)).append(" (").append(aliquotaFormatada).append("%).").toString();
				log.info(msg);
			}

			if (!msg.isEmpty()) {
				if (notaFiscal.getDadosAdicionaisPadrao() == null)
					notaFiscal.setDadosAdicionaisPadrao("");
				else {/* Para remover a Frase do IBPT. */
					// Removes the previous IBPT phrase and everything after it on the same line,
					// so repeated saves do not stack phrases. Text that follows on the same line
					// is lost too.
					String regex = "Valor aproximado.*";
					notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex,"").trim());
				}

				if (!notaFiscal.getDadosAdicionaisPadrao().isEmpty())
					notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));

				// For example, "Obs" becomes "Obs Valor aproximado dos impostos pagos: R$ 1,50
				// (15%)." where the symbol and separators follow the default locale.
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg).trim());
			}
		}
	}

	private IStatus openDialogToggleTransmissaoNota() {
		PreferenciaService preferenciaService = new PreferenciaService();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		MessageDialogWithToggle dlg = MessageHelper.openToggle("Nota fiscal salva. Deseja emitir agora?");
		int ret = dlg.open();
		// Buttons are numbered from 256 in dialog order, so 256 is the first button, the
		// affirmative one. The transmission runs whatever transmitirNfe returns, and OK is
		// reported regardless.
		if (ret == 256) {
			transmitirNfe(notaFiscal);
			if (dlg.getToggleState()) {
				// Reached only when ret is 256, so this always stores true. A "remember" tick
				// makes later saves transmit without asking.
				pref.setTransmitirAoSalvar(ret == 256);
				preferenciaService.setPreferencia(pref);
				preferenciaService.salvarPreferencia();				
			}
			return Status.OK_STATUS;
		} else
			return Status.CANCEL_STATUS;
	}

	private boolean verificarValorTotalFormaPagamento(){

		Boolean isBonificacao = false;

		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			if(item.getCfop().isRemessaSemMovimentacaoFinanceira()){
				isBonificacao = true;
				break;
			}
		}

		// Notes with any remessa sem movimentação financeira item skip the payment check entirely.
		if(isBonificacao)
			return true;

		// Change given counts on the document side. For example, a 100.00 note with 20.00 change
		// must be matched by payments summing to exactly 120.00; compareTo ignores scale, so 120.0
		// equals 120.00.
		BigDecimal valorTotal = notaFiscal.getValorTotalDocumento().add(notaFiscal.getValorTroco());
		BigDecimal valorPagamentos = BigDecimal.ZERO;
		for(FormaPagamentoNF forma : notaFiscal.getFormasPagamento()){
			valorPagamentos = valorPagamentos.add(forma.getValorPago());
		}
		if(valorTotal.compareTo(valorPagamentos) == 0){
			return true;
		}
		return false;

	}
}
