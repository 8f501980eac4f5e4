package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable {

    @Column(name = "permissao_reativar_departamento", columnDefinition = "boolean default true")
    private boolean reativarDepartamentos = true;

    @Column(name = "permissao_marca", columnDefinition = "boolean default true")
    private boolean permissaoMarca = true;

    @Column(name = "permissao_reativar_marca", columnDefinition = "boolean default true")
    private boolean reativarMarca = true;

    @Column(name = "permissao_origem", columnDefinition = "boolean default true")
    private boolean permissaoOrigem = true;

    @Column(name = "permissao_reativar_cartao_consumo", columnDefinition = "boolean default true")
    private boolean reativarCartaoConsumo = true;

    @Column(name = "permissao_agenda_compromisso", columnDefinition = "boolean default true")
    private boolean permissaoAgendaCompromisso = true;

    @Column(name = "permissao_backup_banco", columnDefinition = "boolean default true")
    private boolean permissaoBackupBanco = true;
    
    @Column(name = "permissao_historico_backup_banco", columnDefinition = "boolean default true")
    private boolean permissaoHistoricoBackupBanco = true;
    
    @Column(name = "permissao_vender_abrir_auxiliar_venda", columnDefinition = "boolean default true")
    private boolean permissaoVendaAbrirAuxiliarVenda = true;
    
    @Column(name = "permissao_vender_consulta_venda_auxiliar", columnDefinition = "boolean default true")
    private boolean permissaoVendaConsultaVendaAuxiliar = true;

    @Column(name = "permissao_relatorios_estoque_movimentacao_detalhado", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioEstoqueMovimentacaoDetalhado = true;
    
    @Column(name = "permissao_financeiro_lancar_provisao_conta_pagar", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroLancarProvisaoContaPagar = true;
    
    @Column(name = "permissao_financeiro_lancar_provisao_conta_receber", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroLancarProvisaoContaReceber = true;

    @Column(name = "permissao_financeiro_salario", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroSalario = true;

    @Column(name = "permissao_financeiro_conferencia_movimentacoes", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroConferenciaMovimentacoes = true;

    @Column(name = "permissao_relatorios_nf_apuracao_icms", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfApuracaoIcms = true;
    
    @Column(name = "permissao_relatorios_nf_apuracao_pis", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfApuracaoPis = true;

    @Column(name = "lancar_especies_volume", columnDefinition = "boolean default true")
    private boolean lancarEspeciesVolume = true;

    @Column(name = "permissao_nfc_emitir", columnDefinition = "boolean default true")
    private boolean permissaoNfcEmitir = true;
    
    @Column(name = "permissao_nfc_gerenciar", columnDefinition = "boolean default true")
    private boolean permissaoNfcGerenciar = true;

    @Column(name = "permissao_nfc_inutilizar", columnDefinition = "boolean default true")
    private boolean permissaoNfcInutilizar = true;
    
    @Column(name = "permissao_nfc_cancelar", columnDefinition = "boolean default true")
    private boolean permissaoNfcCancelar = true;
    
    @Column(name = "permissao_consulta_disponibilidade_nfc", columnDefinition = "boolean default true")
    private boolean permissaoConsultarDisponibilidadeNfc = true;
    
    @Column(name = "permissao_relatorios_nfc_emitidas", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcEmitidas = true;
    
    @Column(name = "permissao_relatorios_nfc_vendedor_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcVendedorAnalitico = true;
    
    @Column(name = "permissao_relatorios_nfc_cliente_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcClienteAnalitico = true;
    
    @Column(name = "permissao_relatorios_nfc_cliente_sintetico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcClienteSintetico = true;
    
    @Column(name = "permissao_relatorios_nfc_apuracao_icms", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcApuracaoIcms = true;
    
    @Column(name = "permissao_relatorios_nfc_apuracao_pis", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcApuracaoPis = true;

    @Column(name = "cadastro_maquina_cartao", columnDefinition = "boolean default true")
    private boolean cadastroMaquinaCartao = true;

    @Column(name = "reativar_maquina_cartao", columnDefinition = "boolean default true")
    private boolean reativarMaquinaCartao = true;

    public void setReativarCartaoConsumo(boolean reativarCartaoConsumo) {
        this.reativarCartaoConsumo = reativarCartaoConsumo;
    }

    public boolean isPermissaoAgendaCompromisso() {
        return permissaoAgendaCompromisso;
    }

    public void setPermissaoAgendaCompromisso(boolean permissaoAgendaCompromisso) {
        this.permissaoAgendaCompromisso = permissaoAgendaCompromisso;
    }

    public boolean isPermissaoRelatorioEstoqueMovimentacaoDetalhado() {
        return permissaoRelatorioEstoqueMovimentacaoDetalhado;
    }

    public void setPermissaoRelatorioEstoqueMovimentacaoDetalhado(
        boolean permissaoRelatorioMovimentoEstoqueDetalhado) {
        this.permissaoRelatorioEstoqueMovimentacaoDetalhado =
            permissaoRelatorioMovimentoEstoqueDetalhado;
    }

    public boolean isLancarEspeciesVolume() {
        return lancarEspeciesVolume;
    }

    public void setLancarEspeciesVolume(boolean lancarEspeciesVolume) {
        this.lancarEspeciesVolume = lancarEspeciesVolume;
    }

    public boolean isPermissaoBackupBanco() {
        return permissaoBackupBanco;
    }

    public void setPermissaoBackupBanco(boolean permissaBackupBanco) {
        this.permissaoBackupBanco = permissaBackupBanco;
    }

    public boolean isPermissaoHistoricoBackupBanco() {
        return permissaoHistoricoBackupBanco;
    }

    public void setPermissaoHistoricoBackupBanco(boolean permissaoHistoricoBackupBanco) {
        this.permissaoHistoricoBackupBanco = permissaoHistoricoBackupBanco;
    }

    public boolean isPermissaoFinanceiroLancarProvisaoContaPagar() {
        return permissaoFinanceiroLancarProvisaoContaPagar;
    }

    public void setPermissaoFinanceiroLancarProvisaoContaPagar(
        boolean permissaoFinanceiroLancarProvisaoContaPagar) {
        this.permissaoFinanceiroLancarProvisaoContaPagar =
            permissaoFinanceiroLancarProvisaoContaPagar;
    }

    public boolean isPermissaoFinanceiroLancarProvisaoContaReceber() {
        return permissaoFinanceiroLancarProvisaoContaReceber;
    }

    public void setPermissaoFinanceiroLancarProvisaoContaReceber(
        boolean permissaoFinanceiroLancarProvisaoContaReceber) {
        this.permissaoFinanceiroLancarProvisaoContaReceber =
            permissaoFinanceiroLancarProvisaoContaReceber;
    }

    public boolean isPermissaoFinanceiroSalario() {
        return permissaoFinanceiroSalario;
    }

    public void setPermissaoFinanceiroSalario(boolean permissaoFinanceiroValeSalario) {
        this.permissaoFinanceiroSalario = permissaoFinanceiroValeSalario;
    }

    public boolean isPermissaoFinanceiroConferenciaMovimentacoes() {
        return permissaoFinanceiroConferenciaMovimentacoes;
    }

    public void setPermissaoFinanceiroConferenciaMovimentacoes(
        boolean permissaoFinanceiroConferenciaMovimentacoes) {
        this.permissaoFinanceiroConferenciaMovimentacoes =
            permissaoFinanceiroConferenciaMovimentacoes;
    }

    public boolean isPermissaoVendaAbrirAuxiliarVenda() {
        return permissaoVendaAbrirAuxiliarVenda;
    }

    public void setPermissaoVendaAbrirAuxiliarVenda(boolean permissaoVendaAbrirAuxiliarVenda) {
        this.permissaoVendaAbrirAuxiliarVenda = permissaoVendaAbrirAuxiliarVenda;
    }

    public boolean isPermissaoVendaConsultaVendaAuxiliar() {
        return permissaoVendaConsultaVendaAuxiliar;
    }

    public void setPermissaoVendaConsultaVendaAuxiliar(boolean permissaoVendaConsultaVendaAuxiliar) {
        this.permissaoVendaConsultaVendaAuxiliar = permissaoVendaConsultaVendaAuxiliar;
    }

    public boolean isPermissaoNfcEmitir() {
        return permissaoNfcEmitir;
    }
    
    public void setPermissaoNfcEmitir(boolean permissaoNfcEmitir) {
        this.permissaoNfcEmitir = permissaoNfcEmitir;
    }

    public boolean isPermissaoNfcGerenciar() {
        return permissaoNfcGerenciar;
    }
    
    public void setPermissaoNfcGerenciar(boolean permissaoNfcGerenciar) {
        this.permissaoNfcGerenciar = permissaoNfcGerenciar;
    }

    public boolean isPermissaoNfcInutilizar() {
        return permissaoNfcInutilizar;
    }
    
    public void setPermissaoNfcInutilizar(boolean permissaoNfcInutilizar) {
        this.permissaoNfcInutilizar = permissaoNfcInutilizar;
    }

    public boolean isPermissaoNfcCancelar() {
        return permissaoNfcCancelar;
    }
    
    public void setPermissaoNfcCancelar(boolean permissaoNfcCancelar) {
        this.permissaoNfcCancelar = permissaoNfcCancelar;
    }
    
    public boolean isPermissaoConsultarDisponibilidadeNfc() {
        return permissaoConsultarDisponibilidadeNfc;
    }
    
    public void setPermissaoConsultarDisponibilidadeNfc(boolean permissaoConsultarDisponibilidadeNfc) {
        this.permissaoConsultarDisponibilidadeNfc = permissaoConsultarDisponibilidadeNfc;
    }

    public boolean isCadastroMaquinaCartao() {
        return cadastroMaquinaCartao;
    }

    public void setCadastroMaquinaCartao(boolean cadastroMaquinaCartao) {
        this.cadastroMaquinaCartao = cadastroMaquinaCartao;
    }

    public boolean isReativarMaquinaCartao() {
        return reativarMaquinaCartao;
    }

    public void setReativarMaquinaCartao(boolean reativarMaquinaCartao) {
        this.reativarMaquinaCartao = reativarMaquinaCartao;
    }
    
    public boolean isPermissaoRelatorioNfcEmitidas() {
        return permissaoRelatorioNfcEmitidas;
    }
    
    public void setPermissaoRelatorioNfcEmitidas(boolean permissaoRelatorioNfcEmitidas) {
        this.permissaoRelatorioNfcEmitidas = permissaoRelatorioNfcEmitidas;
    }
    
    public boolean isPermissaoRelatorioNfcVendedorAnalitico() {
        return permissaoRelatorioNfcVendedorAnalitico;
    }
    
    public void setPermissaoRelatorioNfcVendedorAnalitico(boolean permissaoRelatorioNfcVendedorAnalitico) {
        this.permissaoRelatorioNfcVendedorAnalitico = permissaoRelatorioNfcVendedorAnalitico;
    }
    
    public boolean isPermissaoRelatorioNfcClienteAnalitico() {
        return permissaoRelatorioNfcClienteAnalitico;
    }
    
    public void setPermissaoRelatorioNfcClienteAnalitico(boolean permissaoRelatorioNfcClienteAnalitico) {
        this.permissaoRelatorioNfcClienteAnalitico = permissaoRelatorioNfcClienteAnalitico;
    }
    
    public boolean isPermissaoRelatorioNfcClienteSintetico() {
        return permissaoRelatorioNfcClienteSintetico;
    }
    
    public void setPermissaoRelatorioNfcClienteSintetico(boolean permissaoRelatorioNfcClienteSintetico) {
        this.permissaoRelatorioNfcClienteSintetico = permissaoRelatorioNfcClienteSintetico;
    }

    public boolean isPermissaoRelatorioNfApuracaoIcms() {
        return permissaoRelatorioNfApuracaoIcms;
    }
    
    public void setPermissaoRelatorioNfApuracaoIcms(boolean permissaoRelatorioNfApuracaoIcms) {
        this.permissaoRelatorioNfApuracaoIcms = permissaoRelatorioNfApuracaoIcms;
    }

    public boolean isPermissaoRelatorioNfApuracaoPis() {
        return permissaoRelatorioNfApuracaoPis;
    }
    
    public void setPermissaoRelatorioNfApuracaoPis(boolean permissaoRelatorioNfApuracaoPis) {
        this.permissaoRelatorioNfApuracaoPis = permissaoRelatorioNfApuracaoPis;
    }
    
    public boolean isPermissaoRelatorioNfcApuracaoIcms() {
        return permissaoRelatorioNfcApuracaoIcms;
    }
    
    public void setPermissaoRelatorioNfcApuracaoIcms(boolean permissaoRelatorioNfcApuracaoIcms) {
        this.permissaoRelatorioNfcApuracaoIcms = permissaoRelatorioNfcApuracaoIcms;
    }

    public boolean isPermissaoRelatorioNfcApuracaoPis() {
        return permissaoRelatorioNfcApuracaoPis;
    }
    
    public void setPermissaoRelatorioNfcApuracaoPis(boolean permissaoRelatorioNfcApuracaoPis) {
        this.permissaoRelatorioNfcApuracaoPis = permissaoRelatorioNfcApuracaoPis;
    }

    public boolean isReativarDepartamentos() {
        return reativarDepartamentos;
    }

    public void setReativarDepartamentos(boolean reativarDepartamentos) {
        this.reativarDepartamentos = reativarDepartamentos;
    }

    public boolean isPermissaoMarca() {
        return permissaoMarca;
    }

    public void setPermissaoMarca(boolean permissaoMarca) {
        this.permissaoMarca = permissaoMarca;
    }

    public boolean isReativarMarca() {
        return reativarMarca;
    }

    public void setReativarMarca(boolean reativarMarca) {
        this.reativarMarca = reativarMarca;
    }

    public boolean isPermissaoOrigem() {
        return permissaoOrigem;
    }

    public void setPermissaoOrigem(boolean permissaoOrigem) {
        this.permissaoOrigem = permissaoOrigem;
    }

    public boolean isReativarOrigem() {
        return reativarOrigem;
    }

    public void setReativarOrigem(boolean reativarOrigem) {
        this.reativarOrigem = reativarOrigem;
    }

    public boolean isPermissaoDevolucaoTroca() {
        return permissaoDevolucaoTroca;
    }

    public void setPermissaoDevolucaoTroca(boolean permissaoDevolucaoTroca) {
        this.permissaoDevolucaoTroca = permissaoDevolucaoTroca;
    }

    public boolean isPermissaoSubdepartamento() {
        return permissaoSubdepartamento;
    }

    public boolean isReativarSubdepartamentos() {
        return reativarSubdepartamentos;
    }

    public void setPermissaoSubdepartamento(boolean permissaoSubdepartamento) {
        this.permissaoSubdepartamento = permissaoSubdepartamento;
    }

    public void setReativarSubdepartamentos(boolean reativarSubdepartamentos) {
        this.reativarSubdepartamentos = reativarSubdepartamentos;
    }

    public boolean isExclusaoConta() {
        return exclusaoConta;
    }

    public void setExclusaoConta(boolean exclusaoConta) {
        this.exclusaoConta = exclusaoConta;
    }

    public boolean isPermissaoRelatorioProdutosCustoLucro() {
        return permissaoRelatorioProdutosCustoLucro;
    }

    public void setPermissaoRelatorioProdutosCustoLucro(boolean permissaoRelatorioProdutosCustoLucro) {
        this.permissaoRelatorioProdutosCustoLucro = permissaoRelatorioProdutosCustoLucro;
    }

    public boolean isPermissaoServico() {
        return permissaoServico;
    }

    public void setPermissaoServico(boolean permissaoServico) {
        this.permissaoServico = permissaoServico;
    }

    public boolean isPermissaoValePresenteCompras() {
        return permissaoValePresenteCompras;
    }

    public void setPermissaoValePresenteCompras(boolean permissaoValePresenteCompras) {
        this.permissaoValePresenteCompras = permissaoValePresenteCompras;
    }

    public boolean isPermissaoRelatorioOrdenServicosEmitidas() {
        return permissaoRelatorioOrdenServicosEmitidas;
    }

    public void setPermissaoRelatorioOrdenServicosEmitidas(boolean permissaoRelatorioOrdenServicosEmitidas) {
        this.permissaoRelatorioOrdenServicosEmitidas = permissaoRelatorioOrdenServicosEmitidas;
    }

    public boolean isEmitirCte() {
        return emitirCte;
    }

    public void setEmitirCte(boolean emitirCte) {
        this.emitirCte = emitirCte;
    }

    public boolean isGerenciarCte() {
        return gerenciarCte;
    }

    public void setGerenciarCte(boolean gerenciarCte) {
        this.gerenciarCte = gerenciarCte;
    }

    public boolean isInutilizarCte() {
        return inutilizarCte;
    }

    public void setInutilizarCte(boolean inutilizarCte) {
        this.inutilizarCte = inutilizarCte;
    }

    public boolean isCancelarCte() {
        return cancelarCte;
    }

    public void setCancelarCte(boolean cancelarCte) {
        this.cancelarCte = cancelarCte;
    }

    public boolean isLancarTerceiro() {
        return lancarTerceiro;
    }

    public void setLancarTerceiro(boolean lancarTerceiro) {
        this.lancarTerceiro = lancarTerceiro;
    }

    public boolean isLancarVeiculoCte() {
        return lancarVeiculoCte;
    }

    public void setLancarVeiculoCte(boolean lancarVeiculoCte) {
        this.lancarVeiculoCte = lancarVeiculoCte;
    }

    public boolean isLancarMotorista() {
        return lancarMotorista;
    }

    public void setLancarMotorista(boolean lancarMotorista) {
        this.lancarMotorista = lancarMotorista;
    }

    public boolean isPermissaoConsultarDisponibilidadeCte() {
        return permissaoConsultarDisponibilidadeCte;
    }

    public void setPermissaoConsultarDisponibilidadeCte(boolean permissaoConsultarDisponibilidadeCte) {
        this.permissaoConsultarDisponibilidadeCte = permissaoConsultarDisponibilidadeCte;
    }

    public boolean isPermissaoUnidadeMedida() {
        return permissaoUnidadeMedida;
    }

    public void setPermissaoUnidadeMedida(boolean permissaoUnidadeMedida) {
        this.permissaoUnidadeMedida = permissaoUnidadeMedida;
    }

    public boolean isReativarUnidadeMedida() {
        return reativarUnidadeMedida;
    }

    public void setReativarUnidadeMedida(boolean reativarUnidadeMedida) {
        this.reativarUnidadeMedida = reativarUnidadeMedida;
    }

    public boolean isEmitirMDFe() {
        return emitirMDFe;
    }

    public void setEmitirMDFe(boolean emitirMDFe) {
        this.emitirMDFe = emitirMDFe;
    }

    public boolean isEncerramentoManualMDFe() {
        return encerramentoManualMDFe;
    }

    public void setEncerramentoManualMDFe(boolean encerramentoManualMDFe) {
        this.encerramentoManualMDFe = encerramentoManualMDFe;
    }

    public boolean isGerenciarMDFe() {
        return gerenciarMDFe;
    }

    public void setGerenciarMDFe(boolean gerenciarMDFe) {
        this.gerenciarMDFe = gerenciarMDFe;
    }

    public boolean isPermissaoRelatorioManifestoEletronico() {
        return permissaoRelatorioManifestoEletronico;
    }

    public void setPermissaoRelatorioManifestoEletronico(boolean permissaoRelatorioManifestoEletronico) {
        this.permissaoRelatorioManifestoEletronico = permissaoRelatorioManifestoEletronico;
    }

    public boolean isPermissaoRelatorioVendasDepartamento() {
        return permissaoRelatorioVendasDepartamento;
    }

    public void setPermissaoRelatorioVendasDepartamento(boolean permissaoRelatorioVendasDepartamento) {
        this.permissaoRelatorioVendasDepartamento = permissaoRelatorioVendasDepartamento;
    }

    public boolean isPermissaoRelatorioDetalhamentoNotaFiscal() {
        return permissaoRelatorioDetalhamentoNotaFiscal;
    }

    public void setPermissaoRelatorioDetalhamentoNotaFiscal(boolean permissaoRelatorioDetalhamentoNotaFiscal) {
        this.permissaoRelatorioDetalhamentoNotaFiscal = permissaoRelatorioDetalhamentoNotaFiscal;
    }

    public boolean isPermissaoBalanca() {
        return permissaoBalanca;
    }

    public void setPermissaoBalanca(boolean permissaoBalanca) {
        this.permissaoBalanca = permissaoBalanca;
    }

    public boolean isPermissaoGrupoImpressao() {
        return permissaoGrupoImpressao;
    }
    
    public void setPermissaoGrupoImpressao(boolean permissaoGrupoImpressao) {
        this.permissaoGrupoImpressao = permissaoGrupoImpressao;
    }

    public boolean isPermissaoRelatorioHistoricoPrecoCompra() {
        return permissaoRelatorioHistoricoPrecoCompra;
    }
}
