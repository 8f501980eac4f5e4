package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable {
    @Column(name = "permissao_reativar_empresa", columnDefinition = "boolean default true")
    private boolean reativarEmpresas = true;

    @Column(name = "permissao_lancar_usuario", columnDefinition = "boolean default true")
    private boolean lancarUsuario = true;

    @Column(name = "permissao_reativar_usuario", columnDefinition = "boolean default true")
    private boolean reativarUsuarios = true;

    @Column(name = "permissao_lancar_transportadores", columnDefinition = "boolean default true")
    private boolean lancarTransportadores = true;

    @Column(name = "permissao_reativar_transportadores", columnDefinition = "boolean default true")
    private boolean reativarTransportadores = true;

    @Column(name = "permissao_lancar_certificado", columnDefinition = "boolean default true")
    private boolean lancarCertificado = true;

    @Column(name = "permissao_lancar_campos_adicionais", columnDefinition = "boolean default true")
    private boolean lancarCamposAdicionais = true;

    @Column(name = "permissao_reativar_campos_adicionais", columnDefinition = "boolean default true")
    private boolean reativarCamposAdicionais = true;

    @Column(name = "permissao_relatorios_usuarios_ativas", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioUsuariosAtivas = true;

    @Column(name = "permissao_relatorios_clientes", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioClientes = true;

    @Column(name = "permissao_relatorios_espelho_livro_caixa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEspelhoLivroCaixa = true;

    @Column(name = "permissao_relatorios_resumo_de_caixa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioResumoDeCaixa = true;

    @Column(name = "permissao_relatorios_equipamento", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEquipamento = true;

    @Column(name = "permissao_relatorios_moviementacao_caixa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioMovimentacaoCaixa = true;

    @Column(name = "permissao_relatorios_resumo_caixa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioResumoCaixa = true;

    @Column(name = "permissao_relatorios_sangria_caixa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioSangriaCaixa = true;

    @Column(name = "permissao_relatorios_parametro_empresa", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioParametroEmpresa = true;

    @Column(name = "permissao_relatorios_estoque_produto_ativo", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEstoqueProdutoAtivo = true;

    @Column(name = "permissao_relatorios_estoque_produto_negativo", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEstoqueProdutoNegativo = true;

    @Column(name = "permissao_relatorios_estoque_produto_nao_parametrizado", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEstoqueProdutoNaoParametrizado = true;

    @Column(name = "permissao_relatorios_estoque_movimentacao_manual", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEstoqueMovimentacaoManual = true;

    @Column(name = "permissao_relatorios_produtos_reservados", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioProdutosReservados = true;

    @Column(name = "permissao_relatorios_nota_usuario_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaUsuarioAnalitico = true;

    @Column(name = "permissao_relatorios_nota_vendedor_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaVendedorAnalitico = true;

    @Column(name = "permissao_relatorios_nota_cliente_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaClienteAnalitico = true;

    @Column(name = "permissao_relatorios_nota_cliente_sintetico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaClienteSintetico = true;

    @Column(name = "permissao_relatorios_nota_duplicatas_vencidas", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaDuplicataVencida = true;

    @Column(name = "permissao_relatorios_nota_duplicatas_paga", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNotaDuplicataPaga = true;

    @Column(name = "permissao_relatorio_notaperiodo", columnDefinition = "boolean default true")
    private boolean relatorioNotaPorPeriodo = true;

    @Column(name = "permissao_reativar_equipamento", columnDefinition = "boolean default true")
    private boolean reativarEquipamento = true;

    public void setReativarEmpresas(boolean reativarEmpresas) {
        this.reativarEmpresas = reativarEmpresas;
    }

    public boolean isLancarUsuario() {
        return lancarUsuario;
    }

    public void setLancarUsuario(boolean lancarUsuario) {
        this.lancarUsuario = lancarUsuario;
    }

    public boolean isReativarUsuarios() {
        return reativarUsuarios;
    }

    public void setReativarUsuarios(boolean reativarUsuarios) {
        this.reativarUsuarios = reativarUsuarios;
    }

    public boolean isLancarTransportadores() {
        return lancarTransportadores;
    }

    public void setLancarTransportadores(boolean lancarTransportadores) {
        this.lancarTransportadores = lancarTransportadores;
    }

    public boolean isReativarTransportadores() {
        return reativarTransportadores;
    }

    public void setReativarTransportadores(boolean reativarTransportadores) {
        this.reativarTransportadores = reativarTransportadores;
    }

    public boolean isReativarEquipamento() {
        return reativarEquipamento;
    }

    public void setReativarEquipamento(boolean reativarEquipamento) {
        this.reativarEquipamento = reativarEquipamento;
    }

    public boolean isLancarCertificado() {
        return lancarCertificado;
    }

    public void setLancarCertificado(boolean lancarCertificado) {
        this.lancarCertificado = lancarCertificado;
    }

    public boolean isLancarCamposAdicionais() {
        return lancarCamposAdicionais;
    }

    public void setLancarCamposAdicionais(boolean lancarCamposAdicionais) {
        this.lancarCamposAdicionais = lancarCamposAdicionais;
    }

    public boolean isReativarCamposAdicionais() {
        return reativarCamposAdicionais;
    }

    public void setReativarCamposAdicionais(boolean reativarCamposAdicionais) {
        this.reativarCamposAdicionais = reativarCamposAdicionais;
    }

    public boolean isPermissaoRelatorioUsuariosAtivas() {
        return permissaoRelatorioUsuariosAtivas;
    }

    public void setPermissaoRelatorioUsuariosAtivas(boolean permissaoRelatorioUsuariosAtivas) {
        this.permissaoRelatorioUsuariosAtivas = permissaoRelatorioUsuariosAtivas;
    }

    public boolean isPermissaoRelatorioClientes() {
        return permissaoRelatorioClientes;
    }

    public void setPermissaoRelatorioClientes(boolean permissaoRelatorioClientes) {
        this.permissaoRelatorioClientes = permissaoRelatorioClientes;
    }

    public boolean isPermissaoRelatorioEspelhoLivroCaixa() {
        return permissaoRelatorioEspelhoLivroCaixa;
    }

    public void setPermissaoRelatorioEspelhoLivroCaixa(boolean permissaoRelatorioEspelhoLivroCaixa) {
        this.permissaoRelatorioEspelhoLivroCaixa = permissaoRelatorioEspelhoLivroCaixa;
    }

    public boolean isPermissaoRelatorioMovimentacaoCaixa() {
        return permissaoRelatorioMovimentacaoCaixa;
    }

    public void setPermissaoRelatorioMovimentacaoCaixa(boolean permissaoRelatorioMovimentacaoCaixa) {
        this.permissaoRelatorioMovimentacaoCaixa = permissaoRelatorioMovimentacaoCaixa;
    }

    public boolean isPermissaoRelatorioResumoCaixa() {
        return permissaoRelatorioResumoCaixa;
    }

    public void setPermissaoRelatorioResumoCaixa(boolean permissaoRelatorioResumoCaixa) {
        this.permissaoRelatorioResumoCaixa = permissaoRelatorioResumoCaixa;
    }

    public boolean isPermissaoRelatorioResumoDeCaixa() {
        return permissaoRelatorioResumoDeCaixa;
    }

    public boolean isPermissaoRelatorioSangriaCaixa() {
        return permissaoRelatorioSangriaCaixa;
    }

    public void setPermissaoRelatorioSangriaCaixa(boolean permissaoRelatorioSangriaCaixa) {
        this.permissaoRelatorioSangriaCaixa = permissaoRelatorioSangriaCaixa;
    }

    public void setPermissaoRelatorioResumoDeCaixa(boolean permissaoRelatorioResumoDeCaixa) {
        this.permissaoRelatorioResumoDeCaixa = permissaoRelatorioResumoDeCaixa;
    }

    public boolean isPermissaoRelatorioEquipamento() {
        return permissaoRelatorioEquipamento;
    }

    public void setPermissaoRelatorioEquipamento(boolean permissaoRelatorioEquipamento) {
        this.permissaoRelatorioEquipamento = permissaoRelatorioEquipamento;
    }

    public boolean isPermissaoRelatorioParametroEmpresa() {
        return permissaoRelatorioParametroEmpresa;
    }

    public void setPermissaoRelatorioParametroEmpresa(boolean permissaoRelatorioParametroEmpresa) {
        this.permissaoRelatorioParametroEmpresa = permissaoRelatorioParametroEmpresa;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoNaoParametrizado() {
        return permissaoRelatorioEstoqueProdutoNaoParametrizado;
    }

    public void setPermissaoRelatorioEstoqueProdutoNaoParametrizado(
            boolean permissaoRelatorioEstoqueProdutoNaoParametrizado) {
        this.permissaoRelatorioEstoqueProdutoNaoParametrizado = permissaoRelatorioEstoqueProdutoNaoParametrizado;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoNegativo() {
        return permissaoRelatorioEstoqueProdutoNegativo;
    }

    public void setPermissaoRelatorioEstoqueProdutoNegativo(boolean permissaoRelatorioEstoqueProdutoNegativo) {
        this.permissaoRelatorioEstoqueProdutoNegativo = permissaoRelatorioEstoqueProdutoNegativo;
    }

    public boolean isPermissaoRelatorioEstoqueMovimentacaoManual() {
        return permissaoRelatorioEstoqueMovimentacaoManual;
    }

    public void setPermissaoRelatorioEstoqueMovimentacaoManual(boolean permissaoRelatorioEstoqueMovimentacaoManual) {
        this.permissaoRelatorioEstoqueMovimentacaoManual = permissaoRelatorioEstoqueMovimentacaoManual;
    }

    public boolean isPermissaoRelatorioNotaUsuarioAnalitico() {
        return permissaoRelatorioNotaUsuarioAnalitico;
    }

    public void setPermissaoRelatorioNotaUsuarioAnalitico(boolean permissaoRelatorioNotaUsuarioAnalitico) {
        this.permissaoRelatorioNotaUsuarioAnalitico = permissaoRelatorioNotaUsuarioAnalitico;
    }

    public boolean isPermissaoRelatorioNotaVendedorAnalitico() {
        return permissaoRelatorioNotaVendedorAnalitico;
    }

    public void setPermissaoRelatorioNotaVendedorAnalitico(boolean permissaoRelatorioNotaVendedorAnalitico) {
        this.permissaoRelatorioNotaVendedorAnalitico = permissaoRelatorioNotaVendedorAnalitico;
    }

    public boolean isPermissaoRelatorioNotaClienteAnalitico() {
        return permissaoRelatorioNotaClienteAnalitico;
    }

    public void setPermissaoRelatorioNotaClienteAnalitico(boolean permissaoRelatorioNotaClienteAnalitico) {
        this.permissaoRelatorioNotaClienteAnalitico = permissaoRelatorioNotaClienteAnalitico;
    }

    public boolean isPermissaoRelatorioNotaClienteSintetico() {
        return permissaoRelatorioNotaClienteSintetico;
    }

    public void setPermissaoRelatorioNotaClienteSintetico(boolean permissaoRelatorioNotaClienteSintetico) {
        this.permissaoRelatorioNotaClienteSintetico = permissaoRelatorioNotaClienteSintetico;
    }

    public boolean isPermissaoRelatorioNotaDuplicataVencida() {
        return permissaoRelatorioNotaDuplicataVencida;
    }

    public void setPermissaoRelatorioNotaDuplicataVencida(boolean permissaoRelatorioNotaDuplicataVencida) {
        this.permissaoRelatorioNotaDuplicataVencida = permissaoRelatorioNotaDuplicataVencida;
    }

    public boolean isPermissaoRelatorioNotaDuplicataPaga() {
        return permissaoRelatorioNotaDuplicataPaga;
    }

    public void setPermissaoRelatorioNotaDuplicataPaga(boolean permissaoRelatorioNotaDuplicataPaga) {
        this.permissaoRelatorioNotaDuplicataPaga = permissaoRelatorioNotaDuplicataPaga;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoAtivo() {
        return permissaoRelatorioEstoqueProdutoAtivo;
    }

    public void setPermissaoRelatorioEstoqueProdutoAtivo(boolean permissaoRelatorioEstoqueProdutoAtivo) {
        this.permissaoRelatorioEstoqueProdutoAtivo = permissaoRelatorioEstoqueProdutoAtivo;
    }

    public boolean isPermissaoRelatorioProdutosReservados() {
        return permissaoRelatorioProdutosReservados;
    }

    public void setPermissaoRelatorioProdutosReservados(boolean permissaoRelatorioProdutosReservados) {
        this.permissaoRelatorioProdutosReservados = permissaoRelatorioProdutosReservados;
    }

    public boolean isRelatorioNotaPorPeriodo() {
        return relatorioNotaPorPeriodo;
    }

    public void setRelatorioNotaPorPeriodo(boolean relatorioNotaPorPeriodo) {
        this.relatorioNotaPorPeriodo = relatorioNotaPorPeriodo;
    }

    public boolean isPermissaoRelatorioServicoResponsavel() {
        return permissaoRelatorioServicoResponsavel;
    }

    public void setPermissaoRelatorioServicoResponsavel(boolean permissaoRelatorioServicoResponsavel) {
        this.permissaoRelatorioServicoResponsavel = permissaoRelatorioServicoResponsavel;
    }

    public boolean isLancarPapel() {
        return lancarPapel;
    }

    public void setLancarPapel(boolean lancarPapel) {
        this.lancarPapel = lancarPapel;
    }

    public boolean isReativarPapel() {
        return reativarPapel;
    }

    public void setReativarPapel(boolean reativarPapel) {
        this.reativarPapel = reativarPapel;
    }

    public boolean isPermissaoFinanceiroProvisaoContas() {
        return permissaoFinanceiroProvisaoContas;
    }

    public void setPermissaoFinanceiroProvisaoContas(boolean permissaoFinanceiroProvisaoContas) {
        this.permissaoFinanceiroProvisaoContas = permissaoFinanceiroProvisaoContas;
    }

    public boolean isPermissaoFinanceiroProvisaoContasCartao() {
        return permissaoFinanceiroProvisaoContasCartao;
    }

    public void setPermissaoFinanceiroProvisaoContasCartao(boolean permissaoFinanceiroProvisaoContasCartao) {
        this.permissaoFinanceiroProvisaoContasCartao = permissaoFinanceiroProvisaoContasCartao;
    }

    public boolean isPermissaoFinanceiroDespesaAvulsa() {
        return permissaoFinanceiroDespesaAvulsa;
    }

    public void setPermissaoFinanceiroDespesaAvulsa(boolean permissaoFinanceiroDespesaAvulsa) {
        this.permissaoFinanceiroDespesaAvulsa = permissaoFinanceiroDespesaAvulsa;
    }

    public boolean isPermissaoFinanceiroContaPagaRecebida() {
        return permissaoFinanceiroContaPagaRecebida;
    }

    public void setPermissaoFinanceiroContaPagaRecebida(boolean permissaoFinanceiroContaPagaRecebida) {
        this.permissaoFinanceiroContaPagaRecebida = permissaoFinanceiroContaPagaRecebida;
    }

    public boolean isPermissaoFinanceiroMovimentacaoBancaria() {
        return permissaoFinanceiroMovimentacaoBancaria;
    }

    public void setPermissaoFinanceiroMovimentacaoBancaria(boolean permissaoFinanceiroConciliacaoBancaria) {
        this.permissaoFinanceiroMovimentacaoBancaria = permissaoFinanceiroConciliacaoBancaria;
    }

    public boolean isPermissaoEmitirEtiquetas() {
        return permissaoEmitirEtiquetas;
    }

    public void setPermissaoEmitirEtiquetas(boolean permissaoEmitirEtiquetas) {
        this.permissaoEmitirEtiquetas = permissaoEmitirEtiquetas;
    }

    public boolean isExportacaoArquivoBalanca() {
        return exportacaoArquivoBalanca;
    }

    public void setExportacaoArquivoBalanca(boolean exportacaoArquivoBalanca) {
        this.exportacaoArquivoBalanca = exportacaoArquivoBalanca;
    }

    public boolean isExportacaoReceituario() {
        return exportacaoReceituario;
    }

    public void setExportacaoReceituario(boolean exportacaoReceituario) {
        this.exportacaoReceituario = exportacaoReceituario;
    }

    public boolean isEdicaoProduto() {
        return edicaoProduto;
    }

    public void setEdicaoProduto(boolean edicaoProduto) {
        this.edicaoProduto = edicaoProduto;
    }

    public boolean isPermissaoRelatorioExportarDados() {
        return permissaoRelatorioExportarDados;
    }

    public void setPermissaoRelatorioExportarDados(boolean permissaoRelatorioExportarDados) {
        this.permissaoRelatorioExportarDados = permissaoRelatorioExportarDados;
    }

    public boolean isImportarCsv() {
        return importarCsv;
    }

    public void setImportarCsv(boolean importarCsv) {
        this.importarCsv = importarCsv;
    }

    public boolean isPermissaoCadastrarSerie() {
        return permissaoCadastrarSerie;
    }

    public void setPermissaoCadastrarSerie(boolean permissaoCadastrarSerie) {
        this.permissaoCadastrarSerie = permissaoCadastrarSerie;
    }

    public boolean isPermissaoDepartamento() {
        return permissaoDepartamento;
    }

    public void setPermissaoDepartamento(boolean permissaoDepartamento) {
        this.permissaoDepartamento = permissaoDepartamento;
    }

    public boolean isPermissaoVisualizarDependente() {
        return permissaoVisualizarDependente;
    }

    public void setPermissaoVisualizarDependente(boolean permissaoVisualizarDependente) {
        this.permissaoVisualizarDependente = permissaoVisualizarDependente;
    }

    public boolean isPermissaoConta() {
        return permissaoConta;
    }

    public void setPermissaoConta(boolean permissaoConta) {
        this.permissaoConta = permissaoConta;
    }

    public boolean isPermissaoNatureza() {
        return permissaoNatureza;
    }

    public void setPermissaoNatureza(boolean permissaoNatureza) {
        this.permissaoNatureza = permissaoNatureza;
    }

    public boolean isPermissaoGrupoReceitaDespesa() {
        return permissaoGrupoReceitaDespesa;
    }

    public void setPermissaoGrupoReceitaDespesa(boolean permissaoGrupoReceitaDespesa) {
        this.permissaoGrupoReceitaDespesa = permissaoGrupoReceitaDespesa;
    }

    public boolean isPermissaoConsultarDisponibilidade() {
        return permissaoConsultarDisponibilidade;
    }

    public void setPermissaoConsultarDisponibilidade(boolean permissaoConsultarDisponibilidade) {
        this.permissaoConsultarDisponibilidade = permissaoConsultarDisponibilidade;
    }

    public boolean isLancarBancoAgencia() {
        return lancarBancoAgencia;
    }

    public void setLancarBancoAgencia(boolean lancarBancoAgencia) {
        this.lancarBancoAgencia = lancarBancoAgencia;
    }

    public boolean isPermissaoRelatorioSaldoInicial() {
        return permissaoRelatorioSaldoInicial;
    }

    public void setPermissaoRelatorioSaldoInicial(boolean permissaoRelatorioSaldoInicial) {
        this.permissaoRelatorioSaldoInicial = permissaoRelatorioSaldoInicial;
    }

    public boolean isLancarProdutosDisponiveis() {
        return lancarProdutosDisponiveis;
    }

    public void setLancarProdutosDisponiveis(boolean lancarProdutosDisponiveis) {
        this.lancarProdutosDisponiveis = lancarProdutosDisponiveis;
    }

    public boolean isPermissaoMesa() {
        return permissaoMesa;
    }

    public void setPermissaoMesa(boolean permissaoMesa) {
        this.permissaoMesa = permissaoMesa;
    }

    public boolean isReativarMesa() {
        return reativarMesa;
    }

    public void setReativarMesa(boolean reativarMesa) {
        this.reativarMesa = reativarMesa;
    }

    public boolean isPermissaoCartaoConsumo() {
        return permissaoCartaoConsumo;
    }

    public void setPermissaoCartaoConsumo(boolean permissaoCartaoConsumo) {
        this.permissaoCartaoConsumo = permissaoCartaoConsumo;
    }

    public boolean isReativarCartaoConsumo() {
        return reativarCartaoConsumo;
    }

}
