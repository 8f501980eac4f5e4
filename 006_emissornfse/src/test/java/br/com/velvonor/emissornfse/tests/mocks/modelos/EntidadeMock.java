/*
 * Test provider or taker entity with thirteen plain fields behind the IEntidade getters. Each
 * getter returns exactly what its setter stored, with no formatting, trimming or checks, so
 * documents and the postal code reach the emitter in whatever form the test wrote them.
 */
package br.com.velvonor.emissornfse.tests.mocks.modelos;

import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IMunicipio;

/**
 * IEntidade de teste (prestador ou tomador); cada getter devolve o que o setter guardou.
 */
public class EntidadeMock implements IEntidade {

    /**
     * One field holds both kinds of document; nothing here tells a CPF from a CNPJ by length or
     * digits.
     */
    private String cpfCnpj;
    private String inscricaoMunicipal;
    private String inscricaoEstadual;
    private String razaoSocial;
    private String nomeFantasia;
    /**
     * Stored without any format check.
     */
    private String email;
    private String telefone;
    private String endereco;
    /**
     * Kept as text, so non-numeric values pass through unchanged.
     */
    private String numero;
    private String complemento;
    private String bairro;
    /**
     * Kept as given; no mask is added or removed.
     */
    private String cep;
    /**
     * Held by reference and returned as the same object, so state and country are read through it.
     */
    private IMunicipio municipio;

    @Override
    public String getCpfCnpj() {
        return this.cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    @Override
    public String getInscricaoMunicipal() {
        return this.inscricaoMunicipal;
    }

    public void setInscricaoMunicipal(String inscricaoMunicipal) {
        this.inscricaoMunicipal = inscricaoMunicipal;
    }

    @Override
    public String getInscricaoEstadual() {
        return this.inscricaoEstadual;
    }

    public void setInscricaoEstadual(String inscricaoEstadual) {
        this.inscricaoEstadual = inscricaoEstadual;
    }

    @Override
    public String getRazaoSocial() {
        return this.razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    @Override
    public String getNomeFantasia() {
        return this.nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getTelefone() {
        return this.telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    @Override
    public String getEndereco() {
        return this.endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    @Override
    public String getNumero() {
        return this.numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    @Override
    public String getComplemento() {
        return this.complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    @Override
    public String getBairro() {
        return this.bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    @Override
    public String getCep() {
        return this.cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    @Override
    public IMunicipio getMunicipio() {
        return this.municipio;
    }

    public void setMunicipio(IMunicipio municipio) {
        this.municipio = municipio;
    }
}
