/*
 * Test holder for one service item of an RPS. Every IItemNotaServico getter returns what its
 * setter last stored, with no validation, rounding or derivation. Values such as valorIss and
 * valorBaseCalculo must therefore be set consistently by the test that builds the item, and unset
 * fields stay null.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.IServico;

import java.math.BigDecimal;

/**
 * Item de serviço de teste.
 */
public class ItemNotaServico implements IItemNotaServico {

    /**
     * Each BigDecimal is kept as given, scale included, so the emitter reads the scale the caller
     * chose.
     */
    private BigDecimal valorServicoLiquido;
    private BigDecimal aliquota;
    private BigDecimal valorDeducao;
    private String justificativaDeducao;
    private BigDecimal valorBaseCalculo;
    private BigDecimal valorIss;
    /**
     * The service reference is held, not copied, so later changes to that object show through this
     * item.
     */
    private IServico servico;
    /**
     * Free text beside the service; nothing ties it to servico.
     */
    private String descricaoServico;

    @Override
    public BigDecimal getValorServicoLiquido() {
        return this.valorServicoLiquido;
    }

    public void setValorServicoLiquido(BigDecimal valorServicoLiquido) {
        this.valorServicoLiquido = valorServicoLiquido;
    }

    @Override
    public BigDecimal getAliquota() {
        return this.aliquota;
    }

    public void setAliquota(BigDecimal aliquota) {
        this.aliquota = aliquota;
    }

    @Override
    public BigDecimal getValorDeducao() {
        return this.valorDeducao;
    }

    public void setValorDeducao(BigDecimal valorDeducao) {
        this.valorDeducao = valorDeducao;
    }

    @Override
    public String getJustificativaDeducao() {
        return this.justificativaDeducao;
    }

    public void setJustificativaDeducao(String justificativaDeducao) {
        this.justificativaDeducao = justificativaDeducao;
    }

    @Override
    public BigDecimal getValorBaseCalculo() {
        return this.valorBaseCalculo;
    }

    public void setValorBaseCalculo(BigDecimal valorBaseCalculo) {
        this.valorBaseCalculo = valorBaseCalculo;
    }

    @Override
    public BigDecimal getValorIss() {
        return this.valorIss;
    }

    public void setValorIss(BigDecimal valorIss) {
        this.valorIss = valorIss;
    }

    @Override
    public IServico getServico() {
        return this.servico;
    }

    public void setServico(IServico servico) {
        this.servico = servico;
    }

    @Override
    public String getDescricaoServico() {
        return this.descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }
}
