/*
 * Holds a product's fuel data as an embeddable value: the ANP code and description, the CODIF
 * code, the fuel quantity, the consumption state and several margin and value figures. Being
 * @Embeddable, its columns are stored inside the owning entity's table rather than in a table of
 * their own. It implements ICombustivelDocumentoFiscal, with getEstadoConsumo overriding that
 * interface, and it is Serializable.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

@Embeddable
public class Combustivel implements Serializable, ICombustivelDocumentoFiscal {

    private static final long serialVersionUID = -4711367336652495918L;

    /**
     * Must be present and exactly 9 characters long, matching the column length of 9. A value of 8
     * or 10 characters fails validation.
     */
    @Column(length = 9)
    @NotNull(message = "Preencha o código ANP")
    @Length(max = 9, min = 9, message = "Código ANP deve ter 9 digitos.")
    private String codigoAnp;

    @Column
    @NotNull(message = "Preencha a descrição do produto ANP")
    private String descricaoProdutoANP;

    @Column(length = 21)
    @Length(max = 21, message = "CODIF deve ter entre 1 e 21 caracteres.")
    private String codigoCodif;

    /**
     * Precision 16 with scale 4 allows up to 12 integer digits and 4 decimals, for example
     * 123456789012.3456.
     */
    @Column(precision = 16, scale = 4)
    private BigDecimal quantidadeCombustivel;

    /**
     * A required many-to-one link to an Estado entity, so that Estado must exist when this value
     * is stored.
     */
    @ManyToOne
    @NotNull(message = "Informe o estado de consumo")
    private Estado estadoConsumo;

    /**
     * Precision 7 with scale 4 leaves 3 integer digits, so the largest value is 999.9999. The
     * three margin columns share this shape.
     */
    @Column(precision = 7, scale = 4)
    private BigDecimal margemGasDerivadoPetroleo;

    @Column(precision = 7, scale = 4)
    private BigDecimal margemGasNaturalNatiocnal;

    @Column(precision = 7, scale = 4)
    private BigDecimal margemGasNaturalInternacional;

    /**
     * Precision 15 with scale 2 allows up to 13 integer digits and 2 decimals.
     */
    @Column(precision = 15, scale = 2)
    private BigDecimal valorPartidaGlp;

    public String getCodigoAnp() {
        return codigoAnp;
    }

    public void setCodigoAnp(String codigoAnp) {
        this.codigoAnp = codigoAnp;
    }

    public String getCodigoCodif() {
        return codigoCodif;
    }

    public void setCodigoCodif(String codigoCodif) {
        this.codigoCodif = codigoCodif;
    }

    public BigDecimal getQuantidadeCombustivel() {
        return quantidadeCombustivel;
    }

    public void setQuantidadeCombustivel(BigDecimal quantidadeCombustivel) {
        this.quantidadeCombustivel = quantidadeCombustivel;
    }

    @Override
    public Estado getEstadoConsumo() {
        return estadoConsumo;
    }

    public void setEstadoConsumo(Estado estadoConsumo) {
        this.estadoConsumo = estadoConsumo;
    }

    public String getDescricaoProdutoANP() {
        return descricaoProdutoANP;
    }

    public void setDescricaoProdutoANP(String descricaoProdutoANP) {
        this.descricaoProdutoANP = descricaoProdutoANP;
    }

    public BigDecimal getMargemGasDerivadoPetroleo() {
        return margemGasDerivadoPetroleo;
    }

    public void setMargemGasDerivadoPetroleo(BigDecimal margemGasDerivadoPetroleo) {
        this.margemGasDerivadoPetroleo = margemGasDerivadoPetroleo;
    }

    public BigDecimal getMargemGasNaturalNatiocnal() {
        return margemGasNaturalNatiocnal;
    }

    public void setMargemGasNaturalNatiocnal(BigDecimal margemGasNaturalNatiocnal) {
        this.margemGasNaturalNatiocnal = margemGasNaturalNatiocnal;
    }

    public BigDecimal getMargemGasNaturalInternacional() {
        return margemGasNaturalInternacional;
    }

    public void setMargemGasNaturalInternacional(BigDecimal margemGasNaturalInternacional) {
        this.margemGasNaturalInternacional = margemGasNaturalInternacional;
    }

    public BigDecimal getValorPartidaGlp() {
        return valorPartidaGlp;
    }

    public void setValorPartidaGlp(BigDecimal valorPartidaGlp) {
        this.valorPartidaGlp = valorPartidaGlp;
    }
}
