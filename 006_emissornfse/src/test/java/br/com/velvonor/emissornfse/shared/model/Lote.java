/*
 * Test holder for an RPS batch as ILote: each getter returns what its setter stored. The totals
 * and quantidadeRps are separate fields, not computed from notaFiscalServico, so a test that
 * changes the notes must update them itself to keep the batch consistent.
 */
package br.com.velvonor.emissornfse.shared.model;

import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.ILote;

import java.math.BigDecimal;
import java.util.List;

/**
 * Lote de RPS de teste.
 */
public class Lote implements ILote {

    /**
     * The list itself is stored and returned, so tests reading get(0) see and change the same
     * NotaFiscalServico objects the batch sends.
     */
    private List<NotaFiscalServico> notaFiscalServico;
    /**
     * Boxed, so it must be set: calling toString on it or unboxing it into BigInteger.valueOf
     * throws when it is null.
     */
    private Long numeroLote;
    private IEntidade prestador;
    private Long quantidadeRps;
    private BigDecimal valorTotalServicos;
    private BigDecimal valorTotalDescontos;
    private BigDecimal valorTotalBaseCalculo;

    @Override
    public List<NotaFiscalServico> getNotaFiscalServico() {
        return this.notaFiscalServico;
    }

    public void setNotaFiscalServico(List<NotaFiscalServico> notaFiscalServico) {
        this.notaFiscalServico = notaFiscalServico;
    }

    @Override
    public Long getNumeroLote() {
        return this.numeroLote;
    }

    public void setNumeroLote(Long numeroLote) {
        this.numeroLote = numeroLote;
    }

    @Override
    public IEntidade getPrestador() {
        return this.prestador;
    }

    public void setPrestador(IEntidade prestador) {
        this.prestador = prestador;
    }

    @Override
    public Long getQuantidadeRps() {
        return this.quantidadeRps;
    }

    public void setQuantidadeRps(Long quantidadeRps) {
        this.quantidadeRps = quantidadeRps;
    }

    @Override
    public BigDecimal getValorTotalServicos() {
        return this.valorTotalServicos;
    }

    public void setValorTotalServicos(BigDecimal valorTotalServicos) {
        this.valorTotalServicos = valorTotalServicos;
    }

    @Override
    public BigDecimal getValorTotalDescontos() {
        return this.valorTotalDescontos;
    }

    public void setValorTotalDescontos(BigDecimal valorTotalDescontos) {
        this.valorTotalDescontos = valorTotalDescontos;
    }

    @Override
    public BigDecimal getValorTotalBaseCalculo() {
        return this.valorTotalBaseCalculo;
    }

    public void setValorTotalBaseCalculo(BigDecimal valorTotalBaseCalculo) {
        this.valorTotalBaseCalculo = valorTotalBaseCalculo;
    }
}
