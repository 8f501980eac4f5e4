/*
 * Validates a fiscal document held in the inherited documentoFiscal field and saves it when every
 * check passes. salvarRegistro runs the general checks in validarDocumento first, then the checks
 * for a nota fiscal, then those for an attached transport document (CT-e), then stores it through
 * the inherited saveOrUpdate. Each check that fails shows a message through MessageHelper and
 * stops the flow with CANCEL_STATUS, so only the first problem found is reported. Along the way
 * some missing fields are filled with defaults from the logged-in company, and
 * calcularTotalizadoresDocumentoFiscal recomputes the document total.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.DocumentoFiscalService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Works on the documentoFiscal field and the persistence and lookup methods inherited from
 * DocumentoFiscalService rather than holding a document of its own.
 */
public class DocumentoFiscalViewModel extends DocumentoFiscalService {

	/**
	 * Used in the shown code only to record the exception when saving fails.
	 */
	private static Logger log = Logger.getLogger(DocumentoFiscalViewModel.class);

	public DocumentoFiscalViewModel(){
	}

	/**
	 * <p>Valida o documento, sendo uma nota, conhecimento de transporte cte ou outros documentos</p>
	 * @return Status.CANCEL_STATUS se a validação falhar, senão Status.OK_STATUS
	 */
	public IStatus salvarRegistro() {
		// Validation runs before anything specific to a species. validarDocumento may also fill in
		// the client and the ICMS contribution, which isPrestacaoInterrestadual reads later in
		// this method.
		if(validarDocumento()){
			/**
			 * Valida documento se é do tipo nota fiscal
			 */
			if(isNotaFiscal()){
				if(! documentoFiscal.getItensDocumento().isEmpty()){

					if(documentoFiscal.getFormaFrete() == null){
						MessageHelper.openError("Informe a ocorrência de frete no documento fiscal.");
						return Status.CANCEL_STATUS;
					}

					/**
					 * Se o transportador for selecionado,
					 * verificar se a forma de frete foi selecionada
					 */
					if(documentoFiscal.getTransportador() != null){
						if(documentoFiscal.getFormaFrete() == null){
							MessageHelper.openError("Selecione a forma do frete.");
							return Status.CANCEL_STATUS;
						}else if(documentoFiscal.getQuantidadeTransportada() == null || documentoFiscal.getQuantidadeTransportada().compareTo(BigDecimal.ZERO) < 0){
							MessageHelper.openError("Informe a quantidade transportada");
							return Status.CANCEL_STATUS;
						}
					}

					//Calculando totais do docFiscal
					calcularTotalizadoresDocumentoFiscal();

				}else{
					MessageHelper.openError("Adicione pelo menos 1 item para " + documentoFiscal.getEspecie().getDescricao());
					return Status.CANCEL_STATUS;
				}
			}

			/**
			 * Valida documento se possui Conhecimento de Transporte
			 */
			if(documentoFiscal.getCte() != null){
				ConhecimentoTransporteDocumentoRef cte = documentoFiscal.getCte();

				if(documentoFiscal.getItensDocumento().isEmpty()){
					MessageHelper.openError("Adicione o item de FRETE para o conhecimento de transporte");
					return Status.CANCEL_STATUS;
				}else if(cte.getTipo() == null){
					MessageHelper.openError("Informe o tipo do conhecimento de transporte");
					return Status.CANCEL_STATUS;
				}else if(cte.getDestinatario() == null){
					// Reached only when items exist and the CT-e type is set, because this is the
					// last branch of the else-if chain. A missing recipient then defaults to the
					// logged-in company's client record instead of failing.
					cte.setDestinatario(EmpresaHelper.getEmpresaLogada().getCliFor());
				}

				if(cte.getMunicipioCarga() == null){
					MessageHelper.openError("Municipio de início do conhecimento de transporte deve ser preenchido!");
					return Status.CANCEL_STATUS;
				}else if(cte.getMunicipioTermino() == null){
					MessageHelper.openError("Municipio de término do conhecimento de transporte deve ser preenchido!");
					return Status.CANCEL_STATUS;
				}else if(cte.getNotasTransportadas().isEmpty()){
					MessageHelper.openError("O documento de Conhecimento de transporte deve ter pelo menos uma nota fiscal transportada");
					return Status.CANCEL_STATUS;
				}else if(cte.getTipoTomador() == null){
					MessageHelper.openError("Informe o tipo do tomador do conhecimento de transporte");
					return Status.CANCEL_STATUS;
				}else if(cte.getTipoTomador().equals(TipoTomadorCteEnum.OUTROS) && cte.getTomador() == null){
					MessageHelper.openError("Selecione o tomador do conhecimento de transporte!");
					return Status.CANCEL_STATUS;
				}else if(cte.getRemetente() == null){
					MessageHelper.openError("Selecione o remetente do conhecimento de transporte!");
					return Status.CANCEL_STATUS;
				}else{
					// With a tomador type of DESTINATARIO or REMETENTE, the tomador is copied from
					// the document's client or from the sender. Only OUTROS needs it chosen by
					// hand, which the check above enforces.
					if(cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)){
						cte.setTomador(documentoFiscal.getCliente());

					}
					if(cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE)){
						cte.setTomador(cte.getRemetente());
					}
				}

				// This runs before the total is recomputed below, which would otherwise turn a
				// missing product value into zero and let it pass.
				if(documentoFiscal.getValorTotalProdutos() == null){
					MessageHelper.openError("Informe o valor total recebido pelo serviço de transporte");
					return Status.CANCEL_STATUS;
				}else if(documentoFiscal.getValorTotalDocumento() == null){
					MessageHelper.openError("Informe o valor total do documento");
					return Status.CANCEL_STATUS;
				}else if(isPrestacaoInterrestadual() && (documentoFiscal.getValorIcmsUFDestino() == null || documentoFiscal.getValorIcmsUFRemetente() == null || documentoFiscal.getValorFundoCombatePobrezaDaUFDestino() == null || documentoFiscal.getValorIcmsUFDestino().compareTo(BigDecimal.ZERO) == 0 || documentoFiscal.getValorIcmsUFRemetente().compareTo(BigDecimal.ZERO) == 0 || documentoFiscal. getValorFundoCombatePobrezaDaUFDestino().compareTo(BigDecimal.ZERO) == 0)){
					MessageHelper.openError("Informe os valores de ICMS de operação interrestadual e partilha  do Fundo de combate a pobreza");
					return Status.CANCEL_STATUS;
				}else if(cte.getCstIcms() == null){
					MessageHelper.openError("Informe o CST de ICMS e seus respectivos valores na aba Conhecimento de transporte");
					return Status.CANCEL_STATUS;
				}

				//Calculando totais do docFiscal
				calcularTotalizadoresDocumentoFiscal();

			}

			// Documents with supply or consumption data also need at least one item, whatever
			// their species.
			if(documentoFiscal.getFornecimentoConsumo() != null && documentoFiscal.getItensDocumento().isEmpty()){
				MessageHelper.openError("Informe pelo menos um item para " + documentoFiscal.getEspecie().getDescricao());
				return Status.CANCEL_STATUS;
			}

			//Setando CFOP de entrada
			documentoFiscal.setCfopEntrada(documentoFiscal.inverterCFOP(documentoFiscal.getCfop()));
			try {
				// The company is set to the logged-in company on every save, including updates.
				documentoFiscal.setEmpresa(EmpresaHelper.getEmpresaLogada());
				saveOrUpdate(documentoFiscal);
			} catch (Exception e) {
				// Any failure during the save is logged, printed and shown with its stack trace,
				// and CANCEL_STATUS is returned instead of letting the exception reach the caller.
				log.info(e);
				e.printStackTrace();
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar Registro",e.toString(),  ExceptionHelper.getStackTrace(e));
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * A null party is rejected without a message. Otherwise the address number must parse as an
	 * int: "123" passes, while "S/N", a null number or a value beyond the int range throws
	 * NumberFormatException and shows the error.
	 */
	public IStatus validarClienteFornecedor(ClienteFornecedor clifor){
		if(clifor == null){
			return Status.CANCEL_STATUS;
		}else{

			try {
				Integer.valueOf(clifor.getNumero());
			} catch (NumberFormatException e) {
				MessageHelper.openError("Cliente com problemas no cadastro. O número do endereço é inválido!");
				return Status.CANCEL_STATUS;
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Safe to call with no document or no species, both of which give false. Only the three nota
	 * fiscal species listed give true.
	 */
	public boolean isNotaFiscal(){

		if(documentoFiscal != null){
			if(documentoFiscal.getEspecie() == null){
				return false;
			}else if(documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCAL) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALPRODUTOR) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAVULSA) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same null handling as isNotaFiscal, covering the utility and communication species.
	 */
	public boolean isNotaConsumo(){
		if(documentoFiscal != null){
			if(documentoFiscal.getEspecie() == null){
				return false;
			}else if(documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCOMUNICACAO) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALGAS) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAGUA) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALTELECOMUNICACAO)  ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same null handling as isNotaFiscal, covering the transport document species.
	 */
	public boolean isConhecimentoTransporte(){
		if(documentoFiscal != null){
			if(documentoFiscal.getEspecie() == null){
				return false;
			}else if(documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTE) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTEOS) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTRC) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALSERVICOTRASNPORTE) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs an access key of at least 20 characters and a supplier with a CPF/CNPJ. It compares
	 * the 14 characters at positions 6 to 19 of the key with that CPF/CNPJ as exact strings.
	 */
	public boolean verificaEmitente(){
		String cnpjChave = documentoFiscal.getChaveAcesso().substring(6, 20);
		if(documentoFiscal.getFornecedor().getCpfCnpj().equals(cnpjChave)){
			return true;
		}
		return false;
	}

	public boolean validarDocumento(){

		// The checks run in a fixed order and the first missing field stops the run. The species
		// is checked first because the later messages read its description.
		if(documentoFiscal.getEspecie() == null){
			MessageHelper.openError("Informe a espécie do documento fiscal");
			return false;
		}else if(documentoFiscal.getConsumidorFinal() == null){
			MessageHelper.openError("Informe se o documento fiscal é para consumidor final");
			return false;
		}else if(documentoFiscal.getNumero() == null){
			MessageHelper.openError("Informe o numero para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if(documentoFiscal.getSerie() == null){
			MessageHelper.openError("Informe a série para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if(documentoFiscal.getDataEntrada() == null){
			MessageHelper.openError("Informe a data de entrada para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if(documentoFiscal.getDataEmissaoDocumento() == null){
			MessageHelper.openError("Informe a data de emissão para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if((documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTE) || documentoFiscal.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTEOS)) && documentoFiscal.getChaveAcesso() != null  && documentoFiscal.getFornecedor() != null && !verificaEmitente() ){
			MessageHelper.openError(documentoFiscal.getEspecie().getDescricao() + " não pertence ao emitente selecionado");
			return false;
		}else if(documentoFiscal.getCfop() == null){
			MessageHelper.openError("Informe o CFOP para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if(documentoFiscal.getFornecedor() == null){
			MessageHelper.openError("Selecione o emitente para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else if(documentoFiscal.getInfAdicionais() == null || documentoFiscal.getInfAdicionais().isEmpty()){
			MessageHelper.openError("Informe as informações adicionais para " + documentoFiscal.getEspecie().getDescricao());
			return false;
		}else{
			// The duplicate-key lookup runs only for a document without an id, so editing a stored
			// document does not match its own key. The lookup is done through a new view model
			// instance.
			if(documentoFiscal.getId() == null && documentoFiscal.getChaveAcesso() != null){
				DocumentoFiscal doc = new DocumentoFiscalViewModel().getDocByChaveAcesso(documentoFiscal.getChaveAcesso());
				if(doc != null){
					MessageHelper.openError("Chave de acesso já utilizada em outro documento fiscal");
					return false;
				}
			}
		}

		// A missing client defaults to the logged-in company's client record, so the client read
		// below is normally set.
		if(documentoFiscal.getCliente() == null){
			documentoFiscal.setCliente(EmpresaHelper.getEmpresaLogada().getCliFor());
		}

		if(! documentoFiscal.getPagamentos().isEmpty()){
			// Only underpayment is rejected. A total paid equal to or above the document total
			// passes, and documents with no payments skip this check. A nota fiscal's totals are
			// computed first, so a new note or one edited since is not judged against a stale total.
			if(isNotaFiscal()){
				calcularTotalizadoresDocumentoFiscal();
			}
			// Example: a total of 100 with 90 paid gives compareTo > 0 and is rejected, while 100
			// paid passes.
			if(documentoFiscal.getValorTotalDocumento().compareTo(documentoFiscal.getValorTotalPago()) > 0){
				MessageHelper.openError("Valor do pagamento é menor que o valor do documento");
				return false;
			}
		}



		// The ICMS contribution is copied from the client each time validation passes, replacing
		// any value already on the document.
		documentoFiscal.setContribuicaoICMS(documentoFiscal.getCliente().getContribuicaoIcms());
		return true;
	}

	/**
	 * Each null component counts as zero. Example: insurance 10, freight 20, other expenses 5,
	 * products 100 and discount 15 give 10 + 20 + 5 + 100 − 15 = 120.
	 */
	public void calcularTotalizadoresDocumentoFiscal(){

		BigDecimal seguro = documentoFiscal.getValorTotalSeguro() != null ? documentoFiscal.getValorTotalSeguro() : BigDecimal.ZERO;
		BigDecimal frete = documentoFiscal.getValorTotalFrete() != null ? documentoFiscal.getValorTotalFrete() : BigDecimal.ZERO;
		BigDecimal despesasAcessorias = documentoFiscal.getValorTotalOutrasDespesas() != null ? documentoFiscal.getValorTotalOutrasDespesas() : BigDecimal.ZERO;
		BigDecimal resultado = BigDecimal.ZERO;
		BigDecimal vlProdutos = documentoFiscal.getValorTotalProdutos() != null ? documentoFiscal.getValorTotalProdutos() : BigDecimal.ZERO;
		BigDecimal vlDesconto = documentoFiscal.getValorTotalDescontos() != null ? documentoFiscal.getValorTotalDescontos() : BigDecimal.ZERO;

		resultado = resultado.add(seguro);
		resultado = resultado.add(frete);
		resultado = resultado.add(despesasAcessorias);
		resultado = resultado.add(vlProdutos);
		resultado = resultado.subtract(vlDesconto);

		// Writes back the product value, so a null product total becomes zero after this call.
		documentoFiscal.setValorTotalProdutos(vlProdutos);
		documentoFiscal.setValorTotalDocumento(resultado);

	}

	public boolean isPrestacaoInterrestadual(){
		// A missing client or supplier gives false before the CT-e is read. Past this point, the
		// consumer flag, the contribution and the CT-e municipalities with their states must all
		// be set.
		if(documentoFiscal.getCliente() == null || documentoFiscal.getFornecedor() == null){
			return false;
		}else if(documentoFiscal.getConsumidorFinal().equals("1") && (documentoFiscal.getContribuicaoICMS().equals(ContribuicaoICMSEnum.ISENTO) || documentoFiscal.getContribuicaoICMS().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) && !documentoFiscal.getCte().getMunicipioCarga().getEstado().equals(documentoFiscal.getCte().getMunicipioTermino().getEstado())){
			return true;
		}
		return false;
	}

}
