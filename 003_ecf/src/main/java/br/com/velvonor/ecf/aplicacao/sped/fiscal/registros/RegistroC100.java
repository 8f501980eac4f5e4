/*
 * Builds one C100 line of a SPED fiscal file from one of four sources: an outgoing NotaFiscal, a
 * consumer NotaFiscalConsumidor, an entry NotaFiscalEntrada or a DocumentoFiscal. The constructor
 * used decides which source field and flags are set. Every getter tests the flags in turn: the
 * fiscal-document and entry-note flags come first, then it reads nota when isModelo65 is false and
 * nfc when it is true. For outgoing and consumer notes most value fields are filled only under
 * return code "100", and codes "101", "110" and "102" map to situations 2, 4 and 5. getLinha calls
 * the getters in column order and blanks the participant, dates and value fields for situations 2
 * to 5, while validate reports a source without an access key.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class RegistroC100 extends Registro {

	/**
	 * Arrays.asList returns a fixed-size list, so set works on it but add and remove throw
	 * UnsupportedOperationException.
	 */
	public static List<String> CFOPS_IGNORADOS = Arrays.asList("5929", "6929");
	
	private NotaFiscal nota;
	/**
	 * Steers every getter to nfc instead of nota. Only the two note constructors set it, so it
	 * stays false for entry notes and fiscal documents.
	 */
	private boolean isModelo65 = false;
	private NotaFiscalConsumidor nfc;
	private NotaFiscalEntrada notaEntrada;
	/**
	 * This is the only flag that routes reads to notaEntrada, and getters test it before
	 * isModelo65, so it must be true for an entry note.
	 */
	private boolean isNotaEntrada;
	/**
	 * Set only by the DocumentoFiscal constructor, and every getter tests it before isModelo65, so
	 * a fiscal document never reaches the nota or nfc branches.
	 */
	private boolean isDocumentoFiscal = false;
	private DocumentoFiscal documentoFiscal;
	
	/**
	 * For an outgoing note isModelo65 must be false, because getters read nota only on that
	 * branch.
	 */
	public RegistroC100(NotaFiscal nota, boolean isModelo65) {
		this.nota = nota;
		this.isModelo65 = isModelo65;
	}
	
	/**
	 * For a consumer note isModelo65 must be true; otherwise getters take the nota branch, which
	 * this constructor leaves null.
	 */
	public RegistroC100(NotaFiscalConsumidor nfc, boolean isModelo65) {
		this.nfc = nfc;
		this.isModelo65 = isModelo65;
	}
	
	/**
	 * Passing false here leaves every flag false, and getters would then read nota instead of
	 * notaEntrada.
	 */
	public RegistroC100(NotaFiscalEntrada notaEntrada, boolean isNotaEntrada) {
		this.notaEntrada = notaEntrada;
		this.isNotaEntrada = isNotaEntrada;
	}
	public RegistroC100(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
		this.isDocumentoFiscal = true;
	}
	/**
	 * Entry notes and fiscal documents are always reported as operation "0"; notes give the text
	 * of their billing type.
	 */
	public String getTipoOperacao() {
		if (isDocumentoFiscal) {
			return "0";
		}
		if (isNotaEntrada) {
			return "0";
		}
		if (!isModelo65) {
			return this.nota.getNotaFiscalId().getTipoFaturamento().toString();
		} else {
			return this.nfc.getTipoFaturamento().toString();
		}
	}
	
	public Integer getIndicadorEmitente() {
		if (isDocumentoFiscal) {
			return 1;
		}
		if (isNotaEntrada) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Only an outgoing note with return code "100" yields a code, taken from its recipient;
	 * consumer notes always give "". The equals call on the return code needs it to be non-null.
	 */
	public String getCodigoParticipante() {
		if (isDocumentoFiscal) {
			return SpedHelper.getCodigoParticipante(documentoFiscal.getFornecedor());
		}
		if (isNotaEntrada) {
			return SpedHelper.getCodigoParticipante(notaEntrada.getFornecedor());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return SpedHelper.getCodigoParticipante(this.nota.getDestinatario());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return "";
			}
		}
		return "";
	}
	
	public String getCodigoModelo() {
		if (isDocumentoFiscal) {
			return documentoFiscal.getEspecie().getCodigo();
		}
		if (isNotaEntrada) {
			return notaEntrada.getModelo();
		}
		if (!isModelo65) {
			return this.nota.getModelo();
		} else {
			return this.nfc.getModelo();
		}
	}
	
	/**
	 * Maps the return code to the situation field: "100" gives 0, "101" gives 2, "110" gives 4 and
	 * "102" gives 5. Entry notes and fiscal documents are always 0. Unlike the other getters it
	 * checks the code for null, and it returns null for a null or unmapped code.
	 */
	public Integer getCodigoSituacao() {
		if (isNotaEntrada) {
			return 0;
		}
		if (isDocumentoFiscal) {
			return 0;
		}
		if (!isModelo65) {
			 if (nota.getCodigoRetorno() != null) {
				if (nota.getCodigoRetorno().equals("100")) {
					return 0;
				}
				if (nota.getCodigoRetorno().equals("101")) {
					return 2;
				}
				if (nota.getCodigoRetorno().equals("110")) {
					return 4;
				}
				if (nota.getCodigoRetorno().equals("102")) {
					return 5;
				}
			}
		}
		// Reached for a model 65 note and also for a NotaFiscal whose return code is null or
		// unmapped; in the latter case nfc is null and is not read, so null is returned.
		if (isModelo65 && nfc.getCodigoRetorno() != null) {
			if (nfc.getCodigoRetorno().equals("100")) {
				return 0;
			}
			if (nfc.getCodigoRetorno().equals("101")) {
				return 2;
			}
			if (nfc.getCodigoRetorno().equals("110")) {
				return 4;
			}
			if (nfc.getCodigoRetorno().equals("102")) {
				return 5;
			}
		}		
		return null;
	}
	
	/**
	 * Outgoing and consumer notes hold the series as an object turned into text with toString,
	 * while entry notes and fiscal documents return their stored string.
	 */
	public String getSerie() {
		if (isNotaEntrada) {
			return notaEntrada.getSerie();
		}
		if (isDocumentoFiscal) {
			return documentoFiscal.getSerie();
		}
		if (!isModelo65) {
			return this.nota.getNotaFiscalId().getSerie().toString();
		} else {
			return this.nfc.getSerie().toString();
		}
	}
	
	public String getNumeroDocumento() {
		if (isNotaEntrada) {
			return notaEntrada.getNumero().toString();
		}
		if (isDocumentoFiscal) {
			return documentoFiscal.getNumeroDoc();
		}
		if (!isModelo65) {
			return this.nota.getNotaFiscalId().getNumero().toString();
		} else {
			return this.nfc.getNumero().toString();
		}
	}
	
	/**
	 * The key is withheld only for return code "102" (situation 5). A "101" note therefore still
	 * prints its key, and fiscal documents always print "".
	 */
	public String getChaveNotaFiscal() {
		if (isNotaEntrada) {
			return notaEntrada.getChaveAcesso();
		}
		if (isDocumentoFiscal) {
			return "";
		}
		if (!isModelo65) {
			if (!nota.getCodigoRetorno().equals("102")) {
				return this.nota.getNumeroChaveAcesso();
			}
		} else {
			if (!nfc.getCodigoRetorno().equals("102")) {
				return this.nfc.getNumeroChaveAcesso();
			}
		}
		return "";
	}
	
	/**
	 * The issue date is printed only under return code "100" for notes; entry notes and fiscal
	 * documents always print their stored date.
	 */
	public String getDataEmissao() {
		if (isNotaEntrada) {
			return formatarDiaMesAno(notaEntrada.getDataEmissao());
		}
		if (isDocumentoFiscal) {
			return formatarDiaMesAno(documentoFiscal.getDataEmissaoDocumento());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {				
				return formatarDiaMesAno(this.nota.getDataEmissao());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return formatarDiaMesAno(this.nfc.getDataEmissao());
			}
		}
		return "";
	}
	
	/**
	 * For notes the authorization date serves as entry date, and "" is returned when it is null or
	 * the code is not "100". An entry note reports its issue date here as well.
	 */
	public String getDataEntrada() {
		if (isNotaEntrada) {
			return formatarDiaMesAno(notaEntrada.getDataEmissao());
		}
		if (isDocumentoFiscal) {
			return formatarDiaMesAno(documentoFiscal.getDataEntrada());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getDataAutorizacao() != null) {
					return formatarDiaMesAno(nota.getDataAutorizacao());
				}
			}
			
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getDataAutorizacao() != null) {
					return formatarDiaMesAno(nfc.getDataAutorizacao());
				}
			}
		}
		return "";
	}
	
	/**
	 * Total is gross value minus discount, for example 150.00 with 10.00 off gives 140.00; a null
	 * discount throws, except on outgoing notes, where the gross value is used.
	 */
	public String getValorTotalDocumentoFiscal() {
		if (isNotaEntrada) {
			return formatarValorDuasCasas(notaEntrada.getValorTotal().subtract(notaEntrada.getValorDesconto()));
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalDocumento().subtract(documentoFiscal.getValorTotalDescontos()));
		}
		// For outgoing and consumer notes the total is filled only under return code "100"; any
		// other code gives "".
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return formatarValorDuasCasas(nota.getValorDesconto() != null ? nota.getValorTotal().subtract(nota.getValorDesconto()) : nota.getValorTotal());
			}
		}else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return formatarValorDuasCasas(nfc.getValorTotal().subtract(nfc.getValorDesconto()));
			}
		}
		return "";
	}
	
	/**
	 * Falls back to "2" when the source has no payment form. An outgoing note uses only the first
	 * entry of its payment list, converted by FormaPagamentoEnum.getCodigoSped, so a list holding
	 * two forms reports only the first.
	 */
	public String getTipoPagamento() {
		if (isNotaEntrada) {
			return notaEntrada.getFormaPagamento() != null ? notaEntrada.getFormaPagamento() : "2";
		}
		if (isDocumentoFiscal) {
			return documentoFiscal.getFormaPagamento() != null ? documentoFiscal.getFormaPagamento().getCodigo() : "2";
		}
		if (!isModelo65) {
			return nota.getFormasPagamento() != null && !nota.getFormasPagamento().isEmpty() ? FormaPagamentoEnum.getCodigoSped(nota.getFormasPagamento().get(0).getForma()).toString() : "2";
		} else {
			if (isModelo65) {
				return nfc.getFormaPagamento() != null ? nfc.getFormaPagamento().toString() : "2";
			}
		}
		return "2";
	}
	
	/**
	 * A null discount on an outgoing or consumer note prints "", whereas entry notes and fiscal
	 * documents format their value directly.
	 */
	public String getTotalDesconto() {
		if (isNotaEntrada) {
			return formatarValorDuasCasas(notaEntrada.getValorDesconto());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalDescontos());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getValorDesconto() != null) {
					return formatarValorDuasCasas(nota.getValorDesconto());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getValorDesconto() != null) {
					return formatarValorDuasCasas(nfc.getValorDesconto());
				}
			}
		}
		return "";
	}
	
	public String getAbatimentoNaoTributadoNaoComercial() {
		return "";
	}
	
	/**
	 * Notes and entry notes get their merchandise total from a separate SpedHelper method each,
	 * while fiscal documents use their stored product total.
	 */
	public String getTotalMercadorias() {
		if (isNotaEntrada) {
			return formatarValorDuasCasas(SpedHelper.getTotalMercadoriasNotaEntrada(notaEntrada));
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalProdutos());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {			
					return formatarValorDuasCasas(SpedHelper.getTotalMercadorias(nota));
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {			
				return formatarValorDuasCasas(SpedHelper.getTotalMercadoriasNfc(nfc));
		}
		}
		return "";
	}
	
	/**
	 * Entry notes always report freight mode "9", as do fiscal documents with no freight form.
	 * Notes under code "100" give their own freight code.
	 */
	public String getTipoFrete() {
		if (isNotaEntrada) {
			return "9";
		}
		if (isDocumentoFiscal) {
			return documentoFiscal.getFormaFrete() != null ? documentoFiscal.getFormaFrete().getCodigo() : "9";
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return this.nota.getTipoFrete().getCodigo().toString();
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return this.nfc.getFretePorConta().toString();
			}
		}
		return "";
	}
	
	/**
	 * A missing freight value prints as formatted zero on an entry note but as "" on an outgoing
	 * note.
	 */
	public String getValorFrete() {
		if (isNotaEntrada) {
			return notaEntrada.getValorFrete() != null ? formatarValorDuasCasas(notaEntrada.getValorFrete()) : formatarValorDuasCasas(BigDecimal.ZERO);
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalFrete());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getValorFrete() != null) {
					return formatarValorDuasCasas(nota.getValorFrete());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return formatarValorDuasCasas(this.nfc.getValorFrete());
			}
		}
		return "";
	}
	
	/**
	 * Insurance follows the freight rules, except that a consumer note also returns "" when its
	 * value is null.
	 */
	public String getSeguro() {
		if (isNotaEntrada) {
			return notaEntrada.getValorSeguro() != null ? formatarValorDuasCasas(notaEntrada.getValorSeguro()) : formatarValorDuasCasas(BigDecimal.ZERO);
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalSeguro());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getValorSeguro() != null) {
					return formatarValorDuasCasas(nota.getValorSeguro());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getValorSeguro() != null) {
					return formatarValorDuasCasas(this.nfc.getValorSeguro());
				}
			}
		}
		return "";
	}
	
	/**
	 * An entry note falls back to its additional other-expenses value when the main value is null.
	 */
	public String getOutrasDespesas() {
		if (isNotaEntrada) {
			return formatarValorDuasCasas(notaEntrada.getValorOutrasDespesas() != null ? notaEntrada.getValorOutrasDespesas() : notaEntrada.getValorOutrasDespesasAdicional());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalOutrasDespesas());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getValorOutrasDespesas() != null) {
					return formatarValorDuasCasas(nota.getValorOutrasDespesas());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getValorOutrasDespesas() != null) {
					return formatarValorDuasCasas(nfc.getValorOutrasDespesas());
				}
			}
		}
		return "";
	}
	
	/**
	 * Consumer notes always give "" here, whether or not they carry a base. Outgoing notes need
	 * code "100" and a non-null base.
	 */
	public String getBaseCalculoIcms() {
		if (isNotaEntrada) {
			return notaEntrada != null ? formatarValorDuasCasas(notaEntrada.getBaseCalculoIcms()) : formatarValorDuasCasas(BigDecimal.ZERO);
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getBaseCalcIcms());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getBaseCalculoIcms() != null) {
					return formatarValorDuasCasas(nota.getBaseCalculoIcms());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getBaseCalculoIcms() != null) {
					return "";
				}
			}
		}
		return "";
	}
	
	public String getValorIcms() {
		if (isNotaEntrada) {
			return notaEntrada.getValorIcms() != null ? formatarValorDuasCasas(notaEntrada.getValorIcms()) : formatarValorDuasCasas(BigDecimal.ZERO);
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorIcms());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				if (nota.getValorIcms() != null) {
					return formatarValorDuasCasas(nota.getValorIcms());
				}
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				if (nfc.getValorIcms() != null) {
					return formatarValorDuasCasas(nfc.getValorIcms());
				}
			}
		}
		return "";
	}
	
	/**
	 * The ICMS ST fields are blank for consumer notes. For outgoing notes under code "100" a null
	 * value prints as formatted zero rather than "", unlike the plain ICMS fields.
	 */
	public String getBaseCalculoIcmsSt() {
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getBaseCalcIcmsSt());
		}
		if (isNotaEntrada) { 
			return notaEntrada.getBaseCalculoIcmsST() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaEntrada.getBaseCalculoIcmsST());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return nota.getBaseCalculoIcmsST() == null ? formatarValorDuasCasas(BigDecimal.ZERO) :  formatarValorDuasCasas(nota.getBaseCalculoIcmsST());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return "";
			}
		}
		return "";
	}
	
	public String getValorIcmlsRetido() {
		if (isNotaEntrada) {
			return notaEntrada.getValorIcmsST() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaEntrada.getValorIcmsST());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorICMSST());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return nota.getValorIcmsST() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(nota.getValorIcmsST());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return "";
			}
		}
		return "";
	}
	
	/**
	 * There is no consumer-note branch here, so a model 65 note goes straight to the final "".
	 */
	public String getTotalIpi() {
		if (isNotaEntrada) {
			return notaEntrada.getValorIpi() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaEntrada.getValorIpi());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalIpi());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return nota.getValorIpi() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(nota.getValorIpi());
			}
		}
		return "";
	}
	
	/**
	 * PIS and COFINS print formatted zero when null for entry and outgoing notes, and are always
	 * blank for consumer notes.
	 */
	public String getTotalPis() {
		if (isNotaEntrada) {
			return notaEntrada.getValorPis() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaEntrada.getValorPis());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalPis());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return nota.getValorPis() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(nota.getValorPis());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return "";
			}
		}
		return "";
	}
	
	public String getTotalCofins() {
		if (isNotaEntrada) {
			return notaEntrada.getValorCofins() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaEntrada.getValorCofins());
		}
		if (isDocumentoFiscal) {
			return formatarValorDuasCasas(documentoFiscal.getValorTotalCofins());
		}
		if (!isModelo65) {
			if (nota.getCodigoRetorno().equals("100")) {
				return nota.getValorCofins() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(nota.getValorCofins());
			}
		} else {
			if (nfc.getCodigoRetorno().equals("100")) {
				return "";
			}
		}
		return "";
	}
	
	/**
	 * Withheld PIS and COFINS are always blank, like the non-taxed rebate field above.
	 */
	public String getTotalPisRetido() {
		return "";
	}
	
	public String getTotalCofinsRetido() {
		return "";
	}
	
	@Override
	public List<String> validate() {
		// The missing-key message is appended to the list returned by the base-class validation.
		List<String> validate = super.validate();
		if (!isDocumentoFiscal) {
			// Records built from a DocumentoFiscal skip these key checks; entry, outgoing and
			// consumer notes are checked here.
			if (isNotaEntrada && notaEntrada != null) {
				if (notaEntrada.getChaveAcesso() == null || notaEntrada.getChaveAcesso().isEmpty()) {
					// The number and series in the message come from getNumeroDocumento and
					// getSerie, so they follow the same flag routing as the line itself.
					validate.add(String.format("A nota número %s da série %s não possui chave de acesso.", getNumeroDocumento(), getSerie()));
				}
				return validate;
			} else {
				// Control falls to the consumer branch whenever isModelo65 is true or nota is
				// null.
				if (!isModelo65 && nota != null) {
					if (nota.getNumeroChaveAcesso() == null || nota.getNumeroChaveAcesso().isEmpty()) {
						validate.add(String.format("A nota número %s da série %s não possui chave de acesso.", getNumeroDocumento(), getSerie()));
					}
					return validate;
				} else {
					// A consumer note that has a key skips this return and reaches the final
					// check, which adds nothing because isDocumentoFiscal is false.
					if (nfc != null) {
						if (nfc.getNumeroChaveAcesso() == null || nfc.getNumeroChaveAcesso().isEmpty()) {
							validate.add(String.format("A nota número %s da série %s não possui chave de acesso.", getNumeroDocumento(), getSerie()));
							return validate;
						}
					}
				}
			}
		}
		// When the record was built from a DocumentoFiscal, this message is added when the document
		// has no access key.
		if (isDocumentoFiscal && (documentoFiscal.getChaveAcesso() == null || documentoFiscal.getChaveAcesso().isEmpty())) {
			validate.add(String.format("A nota número %s da série %s não possui chave de acesso.", getNumeroDocumento(), getSerie()));
		}
		
		return validate;
	}
	
	@Override
	public String getLinha() {
		// Each append adds one column in record order, so reordering these calls shifts every
		// later column.
		append(getRegistro());
		append(getTipoOperacao());
		append(String.valueOf(getIndicadorEmitente()));
		// For situations 2 to 5 the participant, dates and all value fields are blanked, while
		// series, number and key still print. For example, return code "101" gives situation 2 and
		// blank fields after the key.
		append(isCanceladoDenegado() ? "" : getCodigoParticipante());
		append(getCodigoModelo(), 2);
		// Needs a mapped situation, because toString is called on the result of getCodigoSituacao,
		// which is null for an unmapped return code.
		append(preencherZero(getCodigoSituacao().toString(), 2));
		append(getSerie());
		append(getNumeroDocumento());
		append(getChaveNotaFiscal());
		append(isCanceladoDenegado() ? "" : getDataEmissao());
		append(isCanceladoDenegado() ? "" : getDataEntrada());
		append(isCanceladoDenegado() ? "" : getValorTotalDocumentoFiscal());
		append(isCanceladoDenegado() ? "" : getTipoPagamento());
		append(isCanceladoDenegado() ? "" : getTotalDesconto());
		append(isCanceladoDenegado() ? "" : getAbatimentoNaoTributadoNaoComercial());
		append(isCanceladoDenegado() ? "" : getTotalMercadorias());
		append(isCanceladoDenegado() ? "" : getTipoFrete());
		append(isCanceladoDenegado() ? "" : getValorFrete());
		append(isCanceladoDenegado() ? "" : getSeguro());
		append(isCanceladoDenegado() ? "" : getOutrasDespesas());
		append(isCanceladoDenegado() ? "" : getBaseCalculoIcms());
		append(isCanceladoDenegado() ? "" : getValorIcms());
		append(isCanceladoDenegado() ? "" : getBaseCalculoIcmsSt());
		append(isCanceladoDenegado() ? "" : getValorIcmlsRetido());
		append(isCanceladoDenegado() ? "" : getTotalIpi());
		append(isCanceladoDenegado() ? "" : getTotalPis());
		append(isCanceladoDenegado() ? "" : getTotalCofins());
		append(isCanceladoDenegado() ? "" : getTotalPisRetido());
		append(isCanceladoDenegado() ? "" : getTotalCofinsRetido());
		
		return getLinhaResultado().toString();
	}

	/**
	 * Recomputes getCodigoSituacao for each comparison and unboxes the Integer, so the situation
	 * must be non-null. Entry notes and fiscal documents are situation 0 and are never blanked.
	 */
	private boolean isCanceladoDenegado() {
		if (getCodigoSituacao() == 5 || getCodigoSituacao() == 2 || getCodigoSituacao() == 3 || getCodigoSituacao() == 4) 
			return true;
			
		return false;
	}
}
