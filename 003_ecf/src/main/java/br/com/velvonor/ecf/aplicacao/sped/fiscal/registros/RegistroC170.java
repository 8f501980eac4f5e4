/*
 * Turns one invoice item into a single output record line. One of three constructors wraps an
 * item: an ItemNotaFiscal, an ItemNotaFiscalEntrada or an ItemDocumentoFiscal. It sets the flags
 * isNFeEntrada and isDocumentoFiscal, and each per-field getter checks them to choose which
 * wrapped object to read. getLinha calls the getters in a fixed field order, formats the numbers
 * through inherited helpers and appends each value to the inherited line buffer. The showImpostos
 * flag, fixed at construction, decides whether most tax amounts are emitted or replaced by null.
 * Static helpers decide whether a nota gets these lines at all and swap the leading digit of CFOP
 * and CST codes.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.EspecieSped;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import java.math.BigDecimal;

/**
 * Each instance holds exactly one of item, itemEntrada or itemDocumento; the other two stay null.
 * The document constructor leaves isNFeEntrada false, so every getter must test isDocumentoFiscal
 * first, or it would fall into the item branch and dereference a null item.
 */
public class RegistroC170 extends Registro {

    private ItemNotaFiscalEntrada itemEntrada;
    private ItemNotaFiscal item;
    private ItemDocumentoFiscal itemDocumento;
    /**
     * Set only by the two nota constructors; it stays null for a document item, whose number comes
     * from getPosicaoItem instead.
     */
    private Integer indexItemNota;
    private String idUnidadeMedida;
    private Long naturezaOperacao;
    /**
     * Computed once in each constructor and read by the ST, IPI, PIS and COFINS getters; when
     * false, those getters return null instead of the item's value.
     */
    private boolean showImpostos;

    private boolean isNFeEntrada = false;
    private boolean isDocumentoFiscal = false;

    public RegistroC170(ItemNotaFiscal item, Integer indexItemNota, String idUnidadeMedida, Long naturezaOperacao) {
        this.item = item;
        this.indexItemNota = indexItemNota;
        this.idUnidadeMedida = idUnidadeMedida;
        this.naturezaOperacao = naturezaOperacao;
        isNFeEntrada = false;
        // For a nota item, taxes are shown whenever the parent nota is not an entry, whatever
        // isDireitoApropriacaoCredito returns; only entry notas depend on the helper.
        showImpostos = !item.getNotaFiscal().isEntrada() || SpedHelper.isDireitoApropriacaoCredito();
    }

    public RegistroC170(ItemNotaFiscalEntrada item, Integer indexItemNota, String idUnidadeMedida, Long naturezaOperacao) {
        this.itemEntrada = item;
        this.indexItemNota = indexItemNota;
        this.idUnidadeMedida = idUnidadeMedida;
        this.naturezaOperacao = naturezaOperacao;
        isNFeEntrada = true;
        // Entry items depend solely on the SpedHelper credit check, with no look at the nota
        // itself.
        showImpostos = SpedHelper.isDireitoApropriacaoCredito();
    }

    /**
     * No item index is passed here, so indexItemNota stays null and getNumeroItem reads the
     * position stored on the document item.
     */
    public RegistroC170(ItemDocumentoFiscal itemDoc, String idUnidadeMedida, Long naturezaOperacao) {
        this.itemDocumento = itemDoc;
        this.idUnidadeMedida = idUnidadeMedida;
        this.naturezaOperacao = naturezaOperacao;
        isDocumentoFiscal = true;
        showImpostos = SpedHelper.isDireitoApropriacaoCredito();
    }

    public Integer getNumeroItem() {
        if (isDocumentoFiscal) {
            return itemDocumento.getPosicaoItem();
        }
        return indexItemNota;
    }

    public String getCodigoItem() {
        if (isDocumentoFiscal) {
            return itemDocumento.getProduto().getCodigoInterno();
        }
        if (!isNFeEntrada) {
            return item.getProduto().getCodigoInterno();
        } else {
            return itemEntrada.getProduto().getCodigoInterno();
        }
    }

    public String getDescricaoComplementar() {
        if (isDocumentoFiscal) {
            return itemDocumento.getDescricaoItem();
        }
        if (!isNFeEntrada) {
            return item.getDescricaoProduto();
        } else {
            return itemEntrada.getDescricaoProduto();
        }
    }

    public BigDecimal getQuantidadeItem() {
        if (isDocumentoFiscal) {
            return itemDocumento.getQuantidadeComercial();
        }
        if (!isNFeEntrada) {
            return item.getQuantidade();
        } else {
            return itemEntrada.getQuantidade();
        }
    }

    public String getUnidadeItem() {
        return idUnidadeMedida;
    }

    public BigDecimal getValorTotalItem() {
        if (isDocumentoFiscal) {
            return itemDocumento.getValorTotal();
        }
        if (!isNFeEntrada) {
            return item.getValorTotal();
        } else {
            return itemEntrada.getValorTotal();
        }
    }

    public BigDecimal getValorDesconto() {
        if (isDocumentoFiscal) {
            return itemDocumento.getValorDesconto();
        }
        if (!isNFeEntrada) {
            return item.getValorDesconto();
        } else {
            return itemEntrada.getValorDesconto();
        }
    }

    /**
     * Only document items supply their own value; every nota item, entry or not, reports the fixed
     * code "0".
     */
    public String getMovimentacaoFisica() {
        if (isDocumentoFiscal) {
            return itemDocumento.getMovimentacaoFisica();
        }
        return "0";
    }

    /**
     * Returns the raw code; getLinha passes it to preencherZero with width 3 before appending.
     */
    public String getCodigoSituacaoTributariaIcms() {
        if (isDocumentoFiscal) {
            return itemDocumento.getCstIcms().getCodigo(); //implementar avulsa
        }
        if (!isNFeEntrada) {
            return item.getCstIcms().getCodigo();
        } else {
            return itemEntrada.getCstIcms().getCodigo(); //implementar avulsa
        }
    }

    /**
     * The nota item reads a code object, while entry and document items already hold the CFOP as a
     * String; no inversion through inverterCFOP happens here.
     */
    public String getCfop() {
        if (isDocumentoFiscal) {
            return itemDocumento.getCfopEntrada(); //implementar avulsa
        }
        if (!isNFeEntrada) {
            return item.getCfop().getCodigo();
        } else {
            return itemEntrada.getCfop(); //implementar avulsa
        }
    }

    /**
     * A null natureza yields an empty field; otherwise ClassId.getId maps the numeric id under the
     * NATUREZA category.
     */
    public String getCodigoNaturezaOperacao() {
        if (naturezaOperacao == null) {
            return "";
        } else {
            return ClassId.getId(naturezaOperacao, ClassId.NATUREZA);
        }
    }

    /**
     * The three ICMS getters return strings already formatted to two places, unlike the ST and IPI
     * getters, which return BigDecimal and are formatted in getLinha; none of the ICMS values is
     * gated by showImpostos.
     */
    public String getBaseCalculoIcms() {
        if (isDocumentoFiscal) {
            return formatarValorDuasCasas(itemDocumento.getValorBCIcms());
        }
        if (!isNFeEntrada) {
            return formatarValorDuasCasas(item.getBaseCalcIcms());
        } else {
            return formatarValorDuasCasas(itemEntrada.getValorBCIcms());
        }
    }

    public String getAliquotaIcms() {
        if (isDocumentoFiscal) {
            return formatarValorDuasCasas(itemDocumento.getAliquotaIcms());
        }
        if (!isNFeEntrada) {
            return formatarValorDuasCasas(item.getAliquotaIcms());
        } else {
            return formatarValorDuasCasas(itemEntrada.getAliquotaIcms());
        }
    }

    public String getValorIcms() {
        if (isDocumentoFiscal) {
            return formatarValorDuasCasas(itemDocumento.getValorIcms());
        }
        if (!isNFeEntrada) {
            return formatarValorDuasCasas(item.getValorIcms());
        } else {
            return formatarValorDuasCasas(itemEntrada.getValorIcms());
        }
    }

    /**
     * The entry-item ST base is returned whether or not showImpostos is set, while the entry rate
     * and value below are gated by it.
     */
    public BigDecimal getBaseCalculoST() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getValorBCIcmsST() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getValorBCST() : null;
        } else {
            return itemEntrada.getValorBCIcmsSt();
        }
    }

    public BigDecimal getAliquotaIcmsST() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getAliquotaIcmsST() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getAliquotaIcmsST() : null;
        } else {
            return showImpostos ? itemEntrada.getAliquotaIcmsSt() : null;
        }
    }

    public BigDecimal getValorIcmsST() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getValorIcmsST() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getValorIcmsST() : null;
        } else {
            return showImpostos ? itemEntrada.getValorIcmsSt() : null;
        }
    }

    /**
     * Always empty; getCodigoEnquadramentoIpi and getBaseCalculoIpi likewise emit a fixed empty or
     * null value for every item kind.
     */
    public String getindicadorPeriodoApuracaoIpi() {
        return "";
    }

    /**
     * A missing CST on a nota or entry item gives an empty field. An entry item's code is passed
     * through inverterCST, so "50" becomes "00" and "00" becomes "50".
     */
    public String getCstIpi() {
        if (isDocumentoFiscal) {
            return itemDocumento.getCstIpi().getCodigo();
        }
        if (!isNFeEntrada) {
            return item.getCstIpi() == null ? "" : item.getCstIpi().getCodigo();
        } else {
            return itemEntrada.getCstIpi() == null ? "" : inverterCST(itemEntrada.getCstIpi().getCodigo());
        }
    }

    public String getCodigoEnquadramentoIpi() {
        return "";
    }

    public BigDecimal getBaseCalculoIpi() {
        return null;
    }

    public BigDecimal getAliquotaIpi() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getAliquotaIpi() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getAliquotaIpi() : null;
        } else {
            return showImpostos ? itemEntrada.getAliquotaIpi() : null;
        }
    }

    public BigDecimal getValorIpi() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getValorIpi() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getValorIpi() : null;
        } else {
            return showImpostos ? itemEntrada.getValorIpi() : null;
        }
    }

    /**
     * Nota and entry items carry one shared CST for PIS and COFINS, so this getter and
     * getCodigoSituacaoTributariaCofins read the same object; document items keep separate PIS and
     * COFINS codes.
     */
    public String getCodigoSituacaoTributariaPis() {
        if (isDocumentoFiscal) {
            return itemDocumento.getCstPis().getCodigo();
        }
        if (!isNFeEntrada) {
            return item.getCstPisCofins().getCodigo();
        } else {
            return itemEntrada.getCstPisCofins() == null ? "" : itemEntrada.getCstPisCofins().getCodigo();
        }
    }

    public BigDecimal getBaseCalculoPis() {
        if (isDocumentoFiscal) {
            // This condition excludes "LT" and "KG" units and requires showImpostos. Otherwise null
            // is returned here, so execution never reaches the nota checks below, which read
            // item or itemEntrada.
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getValorTotal();
            }
            return null;
        }
        // The && chains here exclude "LT" and "KG" units, as the COFINS base and rate do. The
        // quantity getters below use || in this spot and exclude neither unit.
        if (showImpostos && !isNFeEntrada && !item.getProduto().getUnidadeComercial().equals("LT") && !item.getProduto().getUnidadeComercial().equals("KG")) {
            // The PIS base is the item's full total value, not a separately stored base.
            return item.getValorTotal();
        } else if (isNFeEntrada && !itemEntrada.getProduto().getUnidadeComercial().equals("LT") && !itemEntrada.getProduto().getUnidadeComercial().equals("KG") && showImpostos) {
            return itemEntrada.getValorTotal();
        }
        return null;
    }

    /**
     * Entry items have no branch here, so their PIS percentage rate is always null even when
     * showImpostos is true.
     */
    public BigDecimal getAliquotaPisPercentual() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getAliquotaPis();
            }
            return null;
        }
        if (showImpostos && !isNFeEntrada && !item.getProduto().getUnidadeComercial().equals("LT") && !item.getProduto().getUnidadeComercial().equals("KG")) {
            return item.getAliquotaPis();
        }
        return null;
    }

    /**
     * As with the rate, entry items never reach a return, so their PIS quantity base is null.
     */
    public BigDecimal getQuantidadeBCPis() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getQuantidadeComercial();
            }
            return null;
        }
        if (!isNFeEntrada && showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") || !item.getProduto().getUnidadeComercial().equals("KG"))) {
            return item.getQuantidade();
        }
        return null;
    }

    /**
     * Derives an amount from quantity and rate, for example quantity 10 and rate 1.65 give 10 /
     * 100 = 0.1, then 0.1 × 1.65 = 0.165. Division by 100 always has an exact decimal result, so
     * the unscaled divide cannot throw ArithmeticException. A null rate would throw in multiply.
     */
    public BigDecimal getAliquotaPisReais() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getQuantidadeComercial().divide(new BigDecimal(100)).multiply(itemDocumento.getAliquotaPis());
            }
            return null;
        }
        if (!isNFeEntrada && showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") || !item.getProduto().getUnidadeComercial().equals("KG"))) {
            return item.getQuantidade().divide(new BigDecimal(100)).multiply(item.getAliquotaPis());
        }
        return null;
    }

    /**
     * Entry items never report a PIS value. The null for field 30 is handed to the formatter as
     * is, while the COFINS value gets a zero fallback in getLinha.
     */
    public BigDecimal getValorPis() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getValorPis() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getValorPis() : null;
        } else {
            return null;
        }
    }

    /**
     * For nota and entry items this gives the same code as getCodigoSituacaoTributariaPis.
     */
    public String getCodigoSituacaoTributariaCofins() {
        if (isDocumentoFiscal) {
            return itemDocumento.getCstCofins().getCodigo();
        }
        if (!isNFeEntrada) {
            return item.getCstPisCofins().getCodigo();
        } else {
            return itemEntrada.getCstPisCofins() == null ? "" : itemEntrada.getCstPisCofins().getCodigo();
        }
    }

    /**
     * Mirrors getBaseCalculoPis: the base is the item total and is emitted only for units other
     * than "LT" and "KG" when showImpostos holds.
     */
    public BigDecimal getBaseCalculoCofins() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getValorTotal();
            }
            return null;
        }
        if (!isNFeEntrada && showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") && !item.getProduto().getUnidadeComercial().equals("KG"))) {
            return item.getValorTotal();
        } else if (isNFeEntrada && showImpostos && (!itemEntrada.getProduto().getUnidadeComercial().equals("LT") && !itemEntrada.getProduto().getUnidadeComercial().equals("KG"))) {
            return itemEntrada.getValorTotal();
        }
        return null;
    }

    /**
     * Like the PIS rate, there is no entry branch, so entry items yield null.
     */
    public BigDecimal getAliquotaCofinsPercentual() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getAliquotaCofins();
            }
            return null;
        }
        if (!isNFeEntrada && showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") && !item.getProduto().getUnidadeComercial().equals("KG"))) {
            return item.getAliquotaCofins();
        }
        return null;
    }

    /**
     * Unlike getQuantidadeBCPis, entry items have a branch here and can return their quantity.
     */
    public BigDecimal getQuantidadeBCCofins() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getQuantidadeComercial();
            }
            return null;
        }
        if (!isNFeEntrada) {
            if (showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") || !item.getProduto().getUnidadeComercial().equals("KG"))) {
                return item.getQuantidade();
            }
        } else {
            if (showImpostos && (!itemEntrada.getProduto().getUnidadeComercial().equals("LT") || !itemEntrada.getProduto().getUnidadeComercial().equals("KG"))) {
                return itemEntrada.getQuantidade();
            }
        }
        return null;
    }

    /**
     * Same quantity / 100 × rate derivation as getAliquotaPisReais, using the COFINS rate; entry
     * items get null.
     */
    public BigDecimal getAliquotaCofinsReais() {
        if (isDocumentoFiscal) {
            if ((!itemDocumento.getUnidadeMedida().getSigla().equals("LT") && !itemDocumento.getUnidadeMedida().getSigla().equals("KG")) && showImpostos) {
                return itemDocumento.getQuantidadeComercial().divide(new BigDecimal(100)).multiply(itemDocumento.getAliquotaCofins());
            }
            return null;
        }
        if (!isNFeEntrada && showImpostos && (!item.getProduto().getUnidadeComercial().equals("LT") || !item.getProduto().getUnidadeComercial().equals("KG"))) {
            return item.getQuantidade().divide(new BigDecimal(100)).multiply(item.getAliquotaCofins());
        }
        return null;
    }

    /**
     * Entry items and suppressed taxes give null, which getLinha turns into a formatted zero for
     * field 36.
     */
    public BigDecimal getValorCofins() {
        if (isDocumentoFiscal) {
            return showImpostos ? itemDocumento.getValorCofins() : null;
        }
        if (!isNFeEntrada) {
            return showImpostos ? item.getValorCofins() : null;
        } else {
            return null;
        }
    }

    public String getCodigoContaAnaliticaContabil() {
        return "";
    }

    /**
     * Field order in the line is fixed by the order of these append calls, so reordering them
     * shifts every later field. The trailing numbers mark field positions. Fields 26, 28 and 32
     * and the value field 36 are null-checked here; other numeric getters pass a possible null
     * straight to the inherited formatters.
     */
    @Override
    public String getLinha() {
        append(getRegistro());//1
        append(getNumeroItem());//2
        append(getCodigoItem());//3
        append(getDescricaoComplementar());//4
        // Quantity uses five decimal places, while the values in fields 7 and 8 use two.
        append(formatarValorCincoCasas(getQuantidadeItem()));//5
        append(getUnidadeItem());//6
        append(formatarValorDuasCasas(getValorTotalItem()));//7
        append(formatarValorDuasCasas(getValorDesconto()));//8
        append(getMovimentacaoFisica());//9
        append(preencherZero(getCodigoSituacaoTributariaIcms(), 3));//10
        append(getCfop());//11
        append(getCodigoNaturezaOperacao());//12
        append(getBaseCalculoIcms());//13
        append(getAliquotaIcms());//14
        append(getValorIcms());//15
        append(formatarValorDuasCasas(getBaseCalculoST()));//16
        append(formatarValorDuasCasas(getAliquotaIcmsST()));//17
        append(formatarValorDuasCasas(getValorIcmsST()));//18
        append(getindicadorPeriodoApuracaoIpi());//19
        append(getCstIpi());//20
        append(getCodigoEnquadramentoIpi());//21
        append(formatarValorDuasCasas(getBaseCalculoIpi()));//22
        append(formatarValorDuasCasas(getAliquotaIpi()));//23
        append(formatarValorDuasCasas(getValorIpi()));//24
        append(getCodigoSituacaoTributariaPis());//25
        // The getter is called twice, once for the null check and once for formatting; both calls
        // evaluate the same unit and showImpostos tests and return the same reference.
        append((getBaseCalculoPis()) == null ? "" : formatarValorDuasCasas(getBaseCalculoPis()));//26
        // Rates use four decimal places, and the quantity bases in fields 28 and 34 use three.
        append(formatarValorQuatroCasas(getAliquotaPisPercentual()));//27
        append((getQuantidadeBCPis()) == null ? "" : formatarValorTresCasas(getQuantidadeBCPis()));//28
        append(formatarValorQuatroCasas(getAliquotaPisReais()));//29
        append(formatarValorDuasCasas(getValorPis()));//30
        append(getCodigoSituacaoTributariaCofins());//31
        append((getBaseCalculoCofins()) == null ? "" : formatarValorDuasCasas(getBaseCalculoCofins()));//32
        append(formatarValorQuatroCasas(getAliquotaCofinsPercentual()));//33
        append((getQuantidadeBCCofins()) == null ? "" : formatarValorTresCasas(getQuantidadeBCCofins()));//34
        append(formatarValorQuatroCasas(getAliquotaCofinsReais()));//35
        // Field 36 is the only tax value with a fallback: a null COFINS value is written as zero
        // formatted to two places instead of being passed on as null.
        append((getValorCofins()) != null ? formatarValorDuasCasas(getValorCofins()) : formatarValorDuasCasas(BigDecimal.ZERO));//36
        append(getCodigoContaAnaliticaContabil());// 37
        // This last field receives null for every item, since getValorAbatimentoNt has a fixed
        // result.
        append(getValorAbatimentoNt());//38
        return getLinhaResultado().toString();
    }

    /**
     * Fixed null; append receives it as the value of the final field.
     */
    private String getValorAbatimentoNt() {
        return null;
    }

    /**
     * Validar se deve ser gerado registros para essa nota no registro C170
     *
     * @param nota Nota fiscal a ser analisada
     * @return se deve ser preenchido registros C170 para essa nota
     */
    public static boolean geraC170(NotaFiscal nota) {
        // Returns true for the four listed species, with one exception. An electronic nota
        // (NOTAFISCALELETRONICA) whose emitter indicator is 0 gets false, while the other three
        // species pass whatever the indicator says. Any species outside the list gives false.
        if (SpedHelper.isEspecie(nota, new EspecieSped[]{EspecieSped.NOTAFISCALELETRONICA, EspecieSped.NOTAFISCAL,
                EspecieSped.NOTAFISCALAVULSA, EspecieSped.NOTAFISCALPRODUTOR})
                && (SpedHelper.getIndicadorEmitente(nota) != 0 || !(SpedHelper.isEspecie(nota, new EspecieSped[]{EspecieSped.NOTAFISCALELETRONICA})))) {
            return true;
        }

        return false;
    }

    /**
     * Swaps the first digit between 1↔5, 2↔6 and 3↔7 and keeps digits two to four, so "5102"
     * becomes "1102" and "2949" becomes "6949". Any other first digit returns an empty string.
     * Input must have at least four characters or substring throws
     * StringIndexOutOfBoundsException, and anything past the fourth character is dropped.
     */
    public static String inverterCFOP(String cfop) {
        String cfopInvertido = cfop.substring(0, 1);
        StringBuilder cfopEntrada = new StringBuilder();
        String cfopFinal = "";
        cfopEntrada = cfopEntrada.append(cfop.substring(1, 4));
        // The first digit can match only one branch, so these independent ifs behave like an
        // else-if chain.
        if (cfopInvertido.equals("1")) {
            cfopFinal = new StringBuilder().append("5").append(cfopEntrada).toString();
        }
        if (cfopInvertido.equals("2")) {
            cfopFinal = new StringBuilder().append("6").append(cfopEntrada).toString();
        }
        if (cfopInvertido.equals("3")) {
            cfopFinal = new StringBuilder().append("7").append(cfopEntrada).toString();
        }
        if (cfopInvertido.equals("5")) {
            cfopFinal = new StringBuilder().append("1").append(cfopEntrada).toString();
        }
        if (cfopInvertido.equals("6")) {
            cfopFinal = new StringBuilder().append("2").append(cfopEntrada).toString();
        }
        if (cfopInvertido.equals("7")) {
            cfopFinal = new StringBuilder().append("3").append(cfopEntrada).toString();
        }
        return cfopFinal;
    }

    /**
     * Swaps the first digit between 9↔4 and 5↔0 and keeps only the second character, so "99"
     * becomes "49" and "04" becomes "54". Other first digits return an empty string. Input needs
     * at least two characters, and any further characters are discarded.
     */
    public static String inverterCST(String cst) {
        String cstInvertido = cst.substring(0, 1);
        StringBuilder cstEntrada = new StringBuilder();
        String cstFinal = "";
        cstEntrada = cstEntrada.append(cst.substring(1, 2));
        if (cstInvertido.equals("9")) {
            cstFinal = new StringBuilder().append("4").append(cstEntrada).toString();
        } else if (cstInvertido.equals("5")) {
            cstFinal = new StringBuilder().append("0").append(cstEntrada).toString();
        } else if (cstInvertido.equals("4")) {
            cstFinal = new StringBuilder().append("9").append(cstEntrada).toString();
        } else if (cstInvertido.equals("0")) {
            cstFinal = new StringBuilder().append("5").append(cstEntrada).toString();
        }
        return cstFinal;
    }
}
