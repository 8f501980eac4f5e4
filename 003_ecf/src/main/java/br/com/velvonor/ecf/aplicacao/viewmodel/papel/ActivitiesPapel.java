/*
 * Builds, for one Papel, the list of activity id strings a session may reach. Each protected
 * setter reads one or more boolean permissions on the Papel, sometimes together with a
 * ModuloHelper module check, an administrator check or the logged company's SAT provider, and
 * appends one or two fixed ids to the shared list lista when every check passes. Concrete
 * subclasses implement getIdsActivities and decide which setters, or which setIDsActivitiesMenu*
 * groups, to call; the order of those calls is the order of ids in lista. Nothing in this class
 * removes entries or filters repeats, so lista only grows as setters are called.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract, so instances exist only through subclasses, which must supply getIdsActivities. The
 * setters are protected and add nothing until something calls them, so a setter that no subclass
 * or menu group reaches never contributes its id.
 */
public abstract class ActivitiesPapel {

  /**
   * Keyed on getClass(), which is the runtime subclass, so the debug messages from the menu groups
   * are logged under the concrete subclass name rather than under ActivitiesPapel; log level
   * configuration must therefore target the subclass logger to see them.
   */
  private Logger log = Logger.getLogger(this.getClass());
  /**
   * Source of every permission flag the setters read. It is protected and not final, so a subclass
   * may replace it; setters called after that read the new Papel while ids already in lista stay.
   * Every setter except setActivityArquivoTrocaDeBase dereferences it directly, so it must be
   * non-null before they run or a NullPointerException is thrown at the first such call.
   */
  protected Papel papel;
  /**
   * Shared accumulator written by every setter. It starts empty with the object, keeps insertion
   * order and accepts repeats, so calling a setter twice with its checks true stores its id twice,
   * and two setters that add the same literal under the same condition also produce a repeat.
   * Subclasses read and return it when building getIdsActivities.
   */
  protected List<String> lista = Lists.newArrayList();

  /**
   * Only stores the reference; no ids are computed here, so lista stays empty until a subclass
   * calls setters. Because the Papel object itself is held, changes to its flags made before a
   * setter runs are seen by that setter.
   */
  public ActivitiesPapel(Papel papel) {
    this.papel = papel;
  }

  /**
   * The activity ids of the role for this kind of session.
   */
  public abstract List<String> getIdsActivities();

  /**
   * The one setter that ignores the Papel: the id is added whenever
   * UsuarioHelper.isAdministrador() is true, whatever flags the role carries, and it is also the
   * only setter that can run with a null papel without throwing.
   */
  protected void setActivityArquivoTrocaDeBase() {
    if (UsuarioHelper.isAdministrador()) {
      lista.add("br.com.velvonor.ecf.activityAlterarBaseDados");
    }
  }

  /**
   * Pattern shared by most setters below: a single boolean getter on papel decides, a true result
   * appends exactly one id and a false result leaves lista untouched. Example: with
   * isPermissaoClienteFornecedor true, one call adds activityCadastrarClienteFornecedor; a second
   * call adds it again.
   */
  protected void setActivityCadastroClienteFornecedor() {
    if (papel.isPermissaoClienteFornecedor()) {
      lista.add("br.com.velvonor.ecf.activityCadastrarClienteFornecedor");
    }
  }

  /**
   * The permission getter and the id are worded differently here, isLancarProdutosDisponiveis
   * gating activityMenuProduto; what ends up in lista is the literal, so renaming this method
   * changes nothing for callers of getIdsActivities while editing the string changes the id they
   * receive.
   */
  protected void setActivityCadastroProduto() {
    if (papel.isLancarProdutosDisponiveis()) {
      lista.add("br.com.velvonor.ecf.activityMenuProduto");
    }
  }

  protected void setActivityCadastroKitProduto() {
    if (papel.isPermissaoKitProduto()) {
      lista.add("br.com.velvonor.ecf.activityKitProduto");
    }
  }

  protected void setActivityCadastroServico() {
    if (papel.isPermissaoServico()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroServico");
    }
  }

  protected void setActivityCadastroDepartamento() {
    if (papel.isPermissaoDepartamento()) {
      lista.add("br.com.velvonor.ecf.activityMenuDepartamento");
    }
  }

  protected void setActivityCadastroSubdepartamento() {
    if (papel.isPermissaoSubdepartamento()) {
      lista.add("br.com.velvonor.ecf.activityMenuSubdepartamento");
    }
  }

  protected void setActivityCadastroMarca() {
    if (papel.isPermissaoMarca()) {
      lista.add("br.com.velvonor.ecf.activityMenuMarca");
    }
  }

  protected void setActivityCadastroOrigem() {
    if (papel.isPermissaoOrigem()) {
      lista.add("br.com.velvonor.ecf.activityMenuOrigem");
    }
  }

  protected void setActivityCadastroUnidadeMedida() {
    if (papel.isPermissaoUnidadeMedida()) {
      lista.add("br.com.velvonor.ecf.activityMenuUnidadeMedida");
    }
  }

  protected void setActivityCadastroFuncionario() {
    if (papel.isPermissaoFuncionarios()) {
      lista.add("br.com.velvonor.ecf.activityCadastrarFuncionarios");
    }
  }

  protected void setActivityCadastroEmpresa() {
    if (papel.isLancarEmpresas()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarEmpresa");
    }
  }

  protected void setActivityCadastroContador() {
    if (papel.isLancarContador()) {
      lista.add("br.com.velvonor.ecf.activityMenuContador");
    }
  }

  protected void setActivityCadastroUsuario() {
    if (papel.isLancarUsuario()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarUsuario");
    }
  }

  protected void setActivityCadastroPapel() {
    if (papel.isLancarPapel()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarPapel");
    }
  }

  protected void setActivityCadastroCertificadoDigital() {
    if (papel.isLancarCertificado()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarCertificado");
    }
  }

  protected void setActivityCadastroTransportadores() {
    // Two-part gate: the role flag is read first and, because of the short-circuit &&, the
    // ModuloHelper calls run only when it is true; after that either module check is enough.
    // Example: flag true, containsNotaFiscal false, containsNotaFiscalConsumidor true adds one id;
    // flag false skips both ModuloHelper calls and adds nothing.
    if (papel.isLancarTransportadores() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarTransportadores");
    }
  }

  protected void setActivityCadastroSerie() {
    // Same flag-plus-either-module gate as the transporter setter, so a role holding
    // isPermissaoCadastrarSerie still gets no id when both containsNotaFiscal and
    // containsNotaFiscalConsumidor return false.
    if (papel.isPermissaoCadastrarSerie() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.ecf.activityMenuSerie");
    }
  }

  protected void setActivityCadastroEspecieVolume() {
    // Uses the same either-module gate as the setters above, but its literal sits under
    // br.com.velvonor.nfe. while the matching reactivation setter adds an id under
    // br.com.velvonor.ecf.; each literal is added exactly as written, so the prefixes must be kept
    // as they are.
    if (papel.isLancarEspeciesVolume() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.nfe.activityLancarEspecieVolume");
    }
  }

  protected void setActivityCadastroMaquinaCartao() {
    // No module check at all, only the role flag, and the literal uses the br.com.velvonor.nfe.
    // prefix like its reactivation counterpart setActivityReativarMaquinaCartao.
    if (papel.isCadastroMaquinaCartao()) {
      lista.add("br.com.velvonor.nfe.activityCadastrarMaquina");
    }
  }

  protected void setActivityCadastroInformacaoNutricional() {
    if (papel.isPermissaoInformacaoNutricional()) {
      lista.add("br.com.velvonor.ecf.activityMenuInformacaoNutricional");
    }
  }

  protected void setActivityCadastroBalanca() {
    if (papel.isPermissaoBalanca()) {
      lista.add("br.com.velvonor.ecf.activityMenuBalanca");
    }
  }

  protected void setActivityCadastroSatFiscal() {
    // Needs both the role flag and ModuloHelper.containsCupomFiscalSAT(); unlike the fiscal-note
    // setters there is no alternative module that can satisfy the second half.
    if (papel.isPermissaoSatFiscal() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroSatFiscal");
    }
  }

  protected void setActivityCadastroSeguradora() {
    // Gated on the role flag plus either containsConhecimentoTransporte or
    // containsManifestoEletronico. The same module pair guards vehicles, drivers and third parties
    // below, so turning on either module makes all of them reachable for roles that hold the
    // matching flags.
    if (papel.isPermissaoSeguradora() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroSeguradora");
    }
  }

  protected void setActivityCadastroVeiculoCte() {
    if (papel.isLancarVeiculoCte() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityMenuVeiculos");
    }
  }

  protected void setActivityCadastroMotorista() {
    if (papel.isLancarMotorista() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityMenuMotorista");
    }
  }

  protected void setActivityReativarMotorista() {
    // Reactivating drivers has its own flag, isReativarMotorista, but the same transport module
    // pair as registering them, so a role may be allowed to reactivate without being allowed to
    // register.
    if (papel.isReativarMotorista() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityReativarMenuMotorista");
    }
  }

  protected void setActivityReativarTerceiros() {
    // Reads isLancarTerceiro, the same flag as setActivityCadastroTerceiro, so a role with that
    // flag and either transport module gets both the register and the reactivate id when both
    // setters are called; no separate reactivation flag exists for third parties here.
    if (papel.isLancarTerceiro() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityReativarTerceiros");
    }
  }

  protected void setActivityCadastroTerceiro() {
    if (papel.isLancarTerceiro() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityMenuTerceiros");
    }
  }

  protected void setActivityCadastroTipoContato() {
    if (papel.isTipoContato()) {
      lista.add("br.com.velvonor.ecf.activityTipoContato");
    }
  }

  protected void setActivityCadastroEquipamentos() {
    if (papel.isPermissaoEquipamento()) {
      lista.add("br.com.velvonor.ecf.activityEquipamento");
    }
  }

  protected void setActivityReativarEquipamento() {
    // Reactivation of equipment depends only on isReativarEquipamento, independent of
    // isPermissaoEquipamento, so either id can appear without the other.
    if (papel.isReativarEquipamento()) {
      lista.add("br.com.velvonor.ecf.activityReativarEquipamento");
    }
  }

  protected void setActivityCadastroSituacoes() {
    if (papel.isPermissaoSituacoes()) {
      lista.add("br.com.velvonor.ecf.activitySituacao");
    }
  }

  protected void setActivityCadastroCamposAdicionais() {
    if (papel.isLancarCamposAdicionais()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarCamposAdicionais");
    }
  }

  protected void setActivityCadastroTabelasDePreco() {
    if (papel.isPermissaoTabelaPreco()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarTabelasPreco");
    }
  }

  protected void setActivityCadastroGrupoImpressao() {
    if (papel.isPermissaoGrupoImpressao()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroGrupoImpressao");
    }
  }

  protected void setActivityCadastroNatureza() {
    if (papel.isPermissaoNatureza()) {
      lista.add("br.com.velvonor.ecf.activityMenuNatureza");
    }
  }

  protected void setActivityCadastroGrupoReceitaDespesas() {
    if (papel.isPermissaoGrupoReceitaDespesa()) {
      lista.add("br.com.velvonor.ecf.activityMenuGrupoReceitaDespesa");
    }
  }

  protected void setActivityCadastroConta() {
    if (papel.isPermissaoConta()) {
      lista.add("br.com.velvonor.ecf.activityMenuConta");
    }
  }

  protected void setActivityCadastroSituacaoCheque() {
    if (papel.isPermissaoSituacoesCheque()) {
      lista.add("br.com.velvonor.ecf.activitySituacaoCheque");
    }
  }

  protected void setActivityCadastroMesas() {
    if (papel.isPermissaoMesa()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroMesas");
    }
  }

  protected void setActivityCadastroCartaoConsumo() {
    if (papel.isPermissaoCartaoConsumo()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroCartaoConsumo");
    }
  }

  protected void setActivityCadastroTaxaEntrega() {
    if (papel.isPermissaoTaxaEntrega()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroTaxaEntrega");
    }
  }

  protected void setActivityCadastroEntregador() {
    if (papel.isPermissaoEntregador()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroEntregador");
    }
  }

  protected void setActivityCadastroAdicionalProduto() {
    if (papel.isPermissaoAdicionalProduto()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroAdicionalProduto");
    }
  }

  protected void setActivityReativarClienteFornecedor() {
    // From here the reactivation setters mirror the register setters above, each with its own
    // reativar flag. Holding a register flag grants nothing here, so both flags have to be checked
    // when a role should see both screens.
    if (papel.isReativarClienteFornecedor()) {
      lista.add("br.com.velvonor.ecf.activityReativarCadastroClienteFornecedor");
    }
  }

  protected void setActivityReativarProduto() {
    if (papel.isPermissaoReativarProdutos()) {
      lista.add("br.com.velvonor.ecf.activityReativarProdutos");
    }
  }

  protected void setActivityReativarKitProduto() {
    if (papel.isPermissaoReativarKitProdutos()) {
      lista.add("br.com.velvonor.ecf.activityReativarKitProduto");
    }
  }

  protected void setActivityReativarServico() {
    if (papel.isReativarServicos()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativacaoServico");
    }
  }

  protected void setActivityReativarDepartamento() {
    if (papel.isReativarDepartamentos()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarDepartamento");
    }
  }

  protected void setActivityReativarSubdepartamento() {
    if (papel.isReativarSubdepartamentos()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarSubdepartamento");
    }
  }

  protected void setActivityReativarUnidadeMedida() {
    if (papel.isReativarUnidadeMedida()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarUnidadeMedida");
    }
  }

  protected void setActivityReativarEspeciesVolume() {
    // Keeps the same either-module gate as the register setter for volume species, so the
    // reactivate and register ids appear or vanish together when the modules change, provided both
    // flags are set.
    if (papel.isReativarEspeciesVolume() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.ecf.activityReativarEspecieVolume");
    }
  }

  protected void setActivityReativarFuncionario() {
    if (papel.isReativarFuncionarios()) {
      lista.add("br.com.velvonor.ecf.activityReativarFuncionarios");
    }
  }

  protected void setActivityReativarEmpresa() {
    if (papel.isReativarEmpresas()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarEmpresa");
    }
  }

  protected void setActivityReativarUsuario() {
    if (papel.isReativarUsuarios()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarUsuario");
    }
  }

  protected void setActivityReativarPapel() {
    if (papel.isReativarPapel()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarPapel");
    }
  }

  protected void setActivityReativarMarca() {
    if (papel.isReativarMarca()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarMarca");
    }
  }

  protected void setActivityReativarAdicional() {
    // Adds the same literal as setActivityReativarAdicionalProduto under the same flag
    // isReativarAdicionalProduto; if a subclass calls both, activityMenuReativarAdicionalProduto
    // lands in lista twice.
    if (papel.isReativarAdicionalProduto()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarAdicionalProduto");
    }
  }

  protected void setActivityReativarCartaoConsumo() {
    if (papel.isReativarCartaoConsumo()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarCartaoConsumo");
    }
  }

  protected void setActivityReativarMesas() {
    if (papel.isReativarMesa()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarMesa");
    }
  }

  protected void setActivityReativarOrigem() {
    if (papel.isReativarOrigem()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarOrigem");
    }
  }

  protected void setActivityReativarTransportador() {
    // Transporter reactivation uses the same NotaFiscal-or-NotaFiscalConsumidor gate as
    // transporter registration, with its own flag isReativarTransportadores.
    if (papel.isReativarTransportadores() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarTransportadores");
    }
  }

  protected void setActivityReativarSeguradora() {
    // Insurer reactivation keeps the transport module pair of the register setter; with neither
    // module the id is withheld even when isReativarSeguradora is true.
    if (papel.isReativarSeguradora() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarSeguradora");
    }
  }

  protected void setActivityReativarVeiculo() {
    // Vehicle reactivation reads isReativarVeiculoCte and the same transport module pair as
    // setActivityCadastroVeiculoCte.
    if (papel.isReativarVeiculoCte() && (ModuloHelper.containsConhecimentoTransporte() || ModuloHelper.containsManifestoEletronico())) {
      lista.add("br.com.velvonor.ecf.activityReativarVeiculos");
    }
  }

  protected void setActivityReativarMaquinaCartao() {
    // Literal under br.com.velvonor.nfe., matching the prefix of setActivityCadastroMaquinaCartao;
    // no module check applies.
    if (papel.isReativarMaquinaCartao()) {
      lista.add("br.com.velvonor.nfe.activityReativarMaquina");
    }
  }

  protected void setActivityReativarInformacoesNutricionais() {
    if (papel.isReativarInformacaoNutricional()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarInformacaoNutricional");
    }
  }

  protected void setActivityReativarBalanca() {
    if (papel.isReativarBalancas()) {
      lista.add("br.com.velvonor.ecf.activityReativarBalanca");
    }
  }

  protected void setActivityReativarSatFiscal() {
    // SAT device reactivation needs the SAT module as well as isReativarSatFiscal, just like
    // registration of SAT devices.
    if (papel.isReativarSatFiscal() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarSatFiscal");
    }
  }

  protected void setActivityReativarCamposAdicionais() {
    if (papel.isReativarCamposAdicionais()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarCamposAdicionais");
    }
  }

  protected void setActivityRelatorioOfertaProdutos() {
    // Reads isPermissaoRelatorioProdutosOferta, the same flag as
    // setActivityRelatorioProdutoProdutoOferta, but adds a different literal; a role with that
    // flag gets both activityRelatorioOfertaProdutos and activityRelatorioProdutosOferta when both
    // setters are called.
    if (papel.isPermissaoRelatorioProdutosOferta()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioOfertaProdutos");
    }
  }

  protected void setActivityReativarTabelaDePreco() {
    if (papel.isReativarTabelasPreco()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarTabelasPreco");
    }
  }

  protected void setActivityReativarNatureza() {
    if (papel.isReativarNatureza()) {
      lista.add("br.com.velvonor.ecf.activityReativarNatureza");
    }
  }

  protected void setActivityReativarGrupoReceitaDespesa() {
    if (papel.isReativarGrupoReceitaDespesa()) {
      lista.add("br.com.velvonor.ecf.activityReativarGrupoDespesa");
    }
  }

  protected void setActivityReativarConta() {
    if (papel.isReativarConta()) {
      lista.add("br.com.velvonor.ecf.activityReativarConta");
    }
  }

  protected void setActivityReativarSituacaoCheque() {
    if (papel.isReativarSituacoesCheque()) {
      lista.add("br.com.velvonor.ecf.activityReativacaoSituacaoCheque");
    }
  }

  protected void setActivityReativarTaxaEntrega() {
    if (papel.isReativarTaxaEntrega()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarTaxaEntrega");
    }
  }

  protected void setActivityReativarEntregador() {
    if (papel.isReativarEntregador()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarEntregador");
    }
  }

  protected void setActivityReativarAdicionalProduto() {
    if (papel.isReativarAdicionalProduto()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarAdicionalProduto");
    }
  }

  protected void setActivityReativarGrupoImpressao() {
    if (papel.isReativarGrupoImpressao()) {
      lista.add("br.com.velvonor.ecf.activityReativarGrupoImpressao");
    }
  }

  protected void setActivityReativarTipoOrdemServico() {
    if (papel.isReativarTipoOrdemServico()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarTipoOrdemServico");
    }
  }

  protected void setActivityReativarOfertasProduto() {
    if (papel.isReativarOfertaProdutos()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarOfertasProduto");
    }
  }

  protected void setActivityReativarCadastroComponentesPizza() {
    // The gate is isPermissaoComponentesPizzaDesativados, not a reativar-named flag, and it is
    // independent of isPermissaoComponentesPizza used by setActivityCadastroComponentesPizza.
    if (papel.isPermissaoComponentesPizzaDesativados()) {
      lista.add("br.com.velvonor.ecf.activityComponentesPizzaReativacao");
    }
  }

  protected void setActivityImportacaoImportarTabelaIbpt() {
    // Import and export setters from here check only role flags; none of them consults
    // ModuloHelper.
    if (papel.isImportarTabelaIBPT()) {
      lista.add("br.com.velvonor.ecf.activityImportarTabelaIBPT");
    }
  }

  protected void setActivityImportacaoImportarTabelaCest() {
    if (papel.isImportarTabelaCEST()) {
      lista.add("br.com.velvonor.ecf.activityImportarTabelaCEST");
    }
  }

  protected void setActivityImportacaoImportarParametrosNcm() {
    // Shares isImportarParametrosNCM with setActivityImportacaoSincronizarParametrosNcm, so one
    // flag exposes both the import and the synchronise ids whenever both setters are called.
    if (papel.isImportarParametrosNCM()) {
      lista.add("br.com.velvonor.ecf.activityImportarParametrosNCM");
    }
  }

  protected void setActivityImportacaoSincronizarParametrosNcm() {
    // No flag of its own: synchronising NCM parameters is granted by the same
    // isImportarParametrosNCM that grants importing them.
    if (papel.isImportarParametrosNCM()) {
      lista.add("br.com.velvonor.ecf.activitySincronizarParametrosNCM");
    }
  }

  protected void setActivityExportacaoExportarProdutosParaBalanca() {
    if (papel.isExportacaoArquivoBalanca()) {
      lista.add("br.com.velvonor.ecf.activityMenuExportacaoArquivoBalanca");
    }
  }

  protected void setActivityExportacaoExportarReceituario() {
    if (papel.isExportacaoReceituario()) {
      lista.add("br.com.velvonor.ecf.activityMenuExportacaoReceituario");
    }
  }

  protected void setActivityExportacaoExportarInformacoesNutricicionais() {
    if (papel.isExportacaoInformacoesNutricionaisBalanca()) {
      lista.add("br.com.velvonor.ecf.activityExportacaoInfoNutriBalanca");
    }
  }

  protected void setActivityExportacaoSpedFiscal() {
    // Export of the SPED file depends only on isPermissaoExportarSped; no module check is made.
    if (papel.isPermissaoExportarSped()) {
      lista.add("br.com.velvonor.ecf.activityExportacaoSped");
    }
  }

  protected void setActivityOperacoesSubstituicaoNcm() {
    if (papel.isPermissaoSubstituicaoNCM()) {
      lista.add("br.com.velvonor.ecf.activitySubstituicaoNCM");
    }
  }

  protected void setActivityOperacoesCreditoCliente() {
    if (papel.isPermissaoCreditoCliente()) {
      lista.add("br.com.velvonor.ecf.activityMenuCreditoCliente");
    }
  }

  protected void setActivityOperacoesOfertaProduto() {
    if (papel.isPermissaoOfertaProdutos()) {
      lista.add("br.com.velvonor.ecf.activityCadastrarOfertaProdutos");
    }
  }

  protected void setActivityFerramentaAuditoria() {
    // Auditoria and controle de auditoria use separate flags, so a role can open one screen
    // without the other.
    if (papel.isPermissaoAuditoria()) {
      lista.add("br.com.velvonor.ecf.activityAuditoria");
    }
  }

  protected void setActivityFerramentaControleAuditoria() {
    if (papel.isPermissaoControleAuditoria()) {
      lista.add("br.com.velvonor.ecf.activityControleAuditoria");
    }
  }

  protected void setActivityFerramentaRegistroContato() {
    if (papel.isRegistroContatos()) {
      lista.add("br.com.velvonor.ecf.activityRegistroContato");
    }
  }

  protected void setActivityFerramentaCompromissos() {
    if (papel.isPermissaoAgendaCompromisso()) {
      lista.add("br.com.velvonor.ecf.activityMenuAgendaCompromisso");
    }
  }

  protected void setActivityRelatorioCompromissos() {
    if (papel.isPermissaoRelatorioCompromissos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioCompromissos");
    }
  }

  protected void setActivityFerramentaImpressaoDeEtiquetas() {
    if (papel.isPermissaoEmitirEtiquetas()) {
      lista.add("br.com.velvonor.ecf.activityMenuEmitirEtiqueta");
    }
  }

  protected void setActivityCadastroFacil() {
    // Reads isPermissaoCadastroFacilProduto, the same flag as
    // setActivityEstoqueNotaDestinadaCadastroFacil, so that flag grants activityMenuCadastroFacil
    // and activityNotaDestinadaCadastroFacil together when both setters run.
    if (papel.isPermissaoCadastroFacilProduto()) {
      lista.add("br.com.velvonor.ecf.activityMenuCadastroFacil");
    }
  }

  protected void setActivityFerramentaIntegracaoProVendas() {
    if (papel.isPermissaoIntegracaoProVendas()) {
      lista.add("br.com.velvonor.ecf.activityIntegracaoProVendas");
    }
  }

  protected void setActivityFerramentaPainelInformativo() {
    if (papel.isPermissaoPainelInformativo()) {
      lista.add("br.com.velvonor.ecf.activityPainelInformativo");
    }
  }

  protected void setActivityFerramentaPainelDoGestor() {
    if (papel.isPermissaoPainelDoGestor()) {
      lista.add("br.com.velvonor.ecf.activityPainelDoGestor");
    }
  }

  protected void setActivityFinanceiroBoletosGerados() {
    // Financial setters from here gate on role flags only, except
    // setActivityFinanceiroGerenciarDuplicatas, which also requires a module.
    if (papel.isPermissaoFinanceiroBoletosGerados()) {
      lista.add("br.com.velvonor.ecf.activityBoletosGerados");
    }
  }

  protected void setActivityFinanceiroArquivoRemessa() {
    if (papel.isPermissaoFinanceiroArquivoRemessa()) {
      lista.add("br.com.velvonor.ecf.activityArquivoRemessa");
    }
  }

  protected void setActivityFinanceiroHistoricoArquivoRemessa() {
    if (papel.isPermissaoFinanceiroHistoricoArquivoRemessa()) {
      lista.add("br.com.velvonor.ecf.activityHistoricoArquivoRemessa");
    }
  }

  protected void setActivityFinanceiroArquivoRetorno() {
    if (papel.isPermissaoFinanceiroArquivoRetorno()) {
      lista.add("br.com.velvonor.ecf.activityArquivoRetorno");
    }
  }

  protected void setActivityFinanceiroCaixaAbrirCaixa() {
    // One flag, isPermissaoFinanceiroAbrirFecharCaixa, governs the single id used for both opening
    // and closing the cash register.
    if (papel.isPermissaoFinanceiroAbrirFecharCaixa()) {
      lista.add("br.com.velvonor.ecf.activityAbrirFecharCaixa");
    }
  }

  protected void setActivityDepositarDinheiroCaixa() {
    if (papel.isPermissaoFinanceiroDepositoCaixaEmpresa()) {
      lista.add("br.com.velvonor.ecf.activityDepositarDinheiroCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaConectarCaixa() {
    // Connecting to a cash register reads isConectarCaixa, separate from the open and close
    // permission above, so a role may connect without being allowed to open.
    if (papel.isConectarCaixa()) {
      lista.add("br.com.velvonor.ecf.activityConectarCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaTransferenciaEntreCaixas() {
    if (papel.isPermissaoFinanceiroTransferenciaEntreCaixas()) {
      lista.add("br.com.velvonor.ecf.activityTransferenciaEntreCaixas");
    }
  }

  protected void setActivityFinanceiroCaixaSuprimento() {
    if (papel.isPermissaoFinanceiroContrCaixaSuprimento()) {
      lista.add("br.com.velvonor.ecf.activityMenuSuprimentoCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaSangria() {
    if (papel.isPermissaoFinanceiroContrCaixaSangria()) {
      lista.add("br.com.velvonor.ecf.activityMenuSangriaCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaMovimentacoesCaixa() {
    if (papel.isPermissaoFinanceiroMovimentacoes()) {
      lista.add("br.com.velvonor.ecf.activityMovimentaoesCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaConferenciaMovimentacoesCaixa() {
    if (papel.isPermissaoFinanceiroConferenciaMovimentacoes()) {
      lista.add("br.com.velvonor.ecf.activityConferenciaMovimentaoesCaixa");
    }
  }

  protected void setActivityFinanceiroCaixaCorrigirValorFechamentoCaixa() {
    if (papel.isPermissaoAlterarValorFechamentoCaixa()) {
      lista.add("br.com.velvonor.ecf.activityMenuAlterarValorFechamentoCaixa");
    }
  }

  protected void setActivityFinanceiroGerenciarDuplicatas() {
    // The only financial setter with a module gate, and only containsNotaFiscal counts here;
    // containsNotaFiscalConsumidor alone does not satisfy it, unlike the OR gates used for
    // transporters and series.
    if (papel.isPermissaoFinanceiroGerenciarDuplicatas() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarDuplicatas");
    }
  }

  protected void setActivityFinanceiroValeCompras() {
    if (papel.isPermissaoValePresenteCompras()) {
      lista.add("br.com.velvonor.ecf.activityMenuValesCompraPresente");
    }
  }

  protected void setActivityFinanceiroMovimentacaoBancaria() {
    if (papel.isPermissaoFinanceiroMovimentacaoBancaria()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroMovimentacaoBancaria");
    }
  }

  protected void setActivityFinanceiroCheque() {
    if (papel.isPermissaoFinanceiroCheque()) {
      lista.add("br.com.velvonor.ecf.activityCheque");
    }
  }

  protected void setActivityFinanceiroValeFuncionario() {
    if (papel.isPermissaoFinanceiroValeFuncionario()) {
      lista.add("br.com.velvonor.ecf.activityValeFuncionario");
    }
  }

  protected void setActivityFinanceiroSalario() {
    if (papel.isPermissaoFinanceiroSalario()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroSalario");
    }
  }

  protected void setActivityFinanceiroContaLancarProvisaoContaPagar() {
    if (papel.isPermissaoFinanceiroLancarProvisaoContaPagar()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroProvisionarContaPagar");
    }
  }

  protected void setActivityFinanceiroContaLancarProvisaoContaReceber() {
    if (papel.isPermissaoFinanceiroLancarProvisaoContaReceber()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroProvisionarContaReceber");
    }
  }

  protected void setActivityFinanceiroContaLancarContaAvulsa() {
    if (papel.isPermissaoFinanceiroDespesaAvulsa()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroDespesaAvulsa");
    }
  }

  protected void setActivityFinanceiroContaConsultaContasProvisionadas() {
    if (papel.isPermissaoFinanceiroProvisaoContas()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroProvisaoContas");
    }
  }

  protected void setActivityFinanceiroContaConsultaContasCartaoProvisionadas() {
    if (papel.isPermissaoFinanceiroProvisaoContasCartao()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroProvisaoContasCartao");
    }
  }

  protected void setActivityFinanceiroContaConsultaContasCrediario() {
    if (papel.isPermissaoFinanceiroConsultaContasCrediario()) {
      lista.add("br.com.velvonor.ecf.activityConsultarContasProvisionadasCrediario");
    }
  }

  protected void setActivityFinanceiroContaConsultaContasBaixadas() {
    if (papel.isPermissaoFinanceiroContaPagaRecebida()) {
      lista.add("br.com.velvonor.ecf.activityMenuFinanceiroContaPagaRecebida");
    }
  }

  protected void setActivityFinanceiroContaConsultaContasCanceladas() {
    if (papel.isPermissaoFinanceiroConsultaContasCanceladas()) {
      lista.add("br.com.velvonor.ecf.activityContasPagarReceberCanceladas");
    }
  }

  protected void setActivityRelatorioRegistroInventario() {
    if (papel.isPermissaoRelatorioRegistroInventario()) {
      lista.add("br.com.velvonor.ecf.activityPermissaoRegistroInventario");
    }
  }

  protected void setActivityEstoqueLancarNotaCompras() {
    // Method names and ids do not line up one-to-one in this pair: this setter reads
    // isLancarNotasCompras and adds activityLancarNotaEntrada, while
    // setActivityEstoqueLancarNotaEntrada reads isPermissaoDocumentoFiscal and adds
    // activityDocumentoFiscal; edit by flag and literal, not by method name.
    if (papel.isLancarNotasCompras()) {
      lista.add("br.com.velvonor.ecf.activityLancarNotaEntrada");
    }
  }

  protected void setActivityEstoqueLancarNotaEntrada() {
    if (papel.isPermissaoDocumentoFiscal()) {
      lista.add("br.com.velvonor.ecf.activityDocumentoFiscal");
    }
  }

  protected void setActivityEstoqueNotaDestinadaCadastroFacil() {
    // Same flag as setActivityCadastroFacil, so a role that may use quick product registration
    // also gets this id whenever the setter is called.
    if (papel.isPermissaoCadastroFacilProduto()) {
      lista.add("br.com.velvonor.ecf.activityNotaDestinadaCadastroFacil");
    }
  }

  protected void setActivityEstoqueConsultarNotasComprasLancadas() {
    if (papel.isConsultarNotasComprasLancadas()) {
      lista.add("br.com.velvonor.ecf.activityConsultarNotasCompraLancadas");
    }
  }

  protected void setActivityEstoqueImportacaoNotasCompras() {
    if (papel.isImportacaoNotasCompra()) {
      lista.add("br.com.velvonor.ecf.activityImportacaoNotasCompra");
    }
  }

  protected void setActivityEstoqueLancamentoProdutoAvulso() {
    if (papel.isLancamentoProdutoAvulso()) {
      lista.add("br.com.velvonor.ecf.activityLancamentoProdutoAvulso");
    }
  }

  protected void setActivityEstoqueConversorEstoque() {
    if (papel.isConversorEstoque()) {
      lista.add("br.com.velvonor.ecf.activityConversorEstoque");
    }
  }

  protected void setActivityEstoqueEstoqueDeProdutos() {
    // Stock setters here check only role flags; none depends on ModuloHelper.
    if (papel.isEstoqueProdutos()) {
      lista.add("br.com.velvonor.ecf.activityEstoqueProdutos");
    }
  }

  protected void setActivityVendasPontoDeVendaNfc() {
    // Adds two ids in a fixed order under one check, so lista grows by exactly two or by none. The
    // first id is also added by setActivityNFCePontoDeVendaNfc under the identical condition; a
    // subclass calling both gets activityEmitirVendaNfc twice, once followed by
    // openPontoVendaNfcCommand and once by activityNfcePontoVenda.
    if (papel.isPermissaoNfcEmitir() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityEmitirVendaNfc");
      lista.add("br.com.velvonor.ecf.openPontoVendaNfcCommand");
    }
  }

  protected void setActivityVendasPontoDeVendaSat() {
    // Same condition as setActivitySATPontoDeVendaSat, isEmitirCupomFiscal plus the SAT module,
    // but a different literal; calling both adds activityPontoDeVendaSAT and
    // activitySATPontoVendaSAT together.
    if (papel.isEmitirCupomFiscal() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityPontoDeVendaSAT");
    }
  }

  protected void setActivityConsultarSat() {
    // Consulting SAT, its operational status and connecting to the monitor all read
    // isConsultarSat, so this flag with the SAT module unlocks the first two unconditionally and
    // the third only with the matching provider.
    if (papel.isConsultarSat() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityConsultarSAT");
    }
  }

  protected void setActivityConsultarStatusOperacionalSat() {
    if (papel.isConsultarSat() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityConsultarStatusOperacionalSAT");
    }
  }

  protected void setActivityConectarAcbrMonitor() {
    // The null test must stay first: && short-circuits, so the preference returned by the second
    // getPreferenciaEmpresaLogada() call is dereferenced only after the first call returned
    // non-null. The provider comparison is written constant-first, so a null getProvedorCfeSAT()
    // yields false instead of throwing. Example: preference present, provider null, everything
    // else true adds nothing; provider ACBR_MONITOR, isConsultarSat true and SAT module present
    // adds activityConectarAcbrMonitor.
    if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
        && ProvedorCfeSATEnum.ACBR_MONITOR.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getProvedorCfeSAT())
        && papel.isConsultarSat()
        && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityConectarAcbrMonitor");
    }
  }

  protected void setActivityExtrairLogSat() {
    // Needs the SAT module as well as isExtrairLogSat; it is called from
    // setIDsActivitiesMenuAjuda, not from the SAT group.
    if (papel.isExtrairLogSat() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityExtrairLogSAT");
    }
  }

  protected void setActivityVendasEmitirNfe() {
    // Two ids, both under br.com.velvonor.nfe., added together or not at all; only
    // containsNotaFiscal satisfies the module half of the gate.
    if (papel.isPermissaoNfEmitir() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityMenuEmitirNfe");
      lista.add("br.com.velvonor.nfe.activityMenuEmitirVendaNfe");
    }
  }

  protected void setActivityVendasAuxiliarVendas() {
    // The remaining sales setters check only role flags; pedidos, delivery, consignment and
    // returns are available with no module enabled.
    if (papel.isPermissaoVendaAbrirAuxiliarVenda()) {
      lista.add("br.com.velvonor.ecf.activityAuxiliarVenda");
    }
  }

  protected void setActivityVendasPedido() {
    if (papel.isLancarPedido()) {
      // Literal under br.com.velvonor.nfe., as is the one added by
      // setActivityVendasGerenciarPedidos.
      lista.add("br.com.velvonor.nfe.activityLancarPedido");
    }
  }

  protected void setActivityVendasDelivery() {
    if (papel.isPermissaoDelivery()) {
      lista.add("br.com.velvonor.ecf.activityMenuDelivery");
    }
  }

  protected void setActivityVendasGerenciarAuxiliarVendas() {
    if (papel.isPermissaoVendaConsultaVendaAuxiliar()) {
      lista.add("br.com.velvonor.ecf.activityConsultarVendasAuxiliar");
    }
  }

  protected void setActivityVendasGerenciarPedidos() {
    if (papel.isGerenciarPedidos()) {
      lista.add("br.com.velvonor.nfe.activityEditarPedido");
    }
  }

  protected void setActivityVendasCondicionais() {
    if (papel.isPermissaoEcfConsignacao()) {
      lista.add("br.com.velvonor.ecf.activityMenuConsignacoes");
    }
  }

  protected void setActivityVendasDevolucaoTrocaProdutos() {
    if (papel.isPermissaoDevolucaoTroca()) {
      lista.add("br.com.velvonor.ecf.activityMenuDevolucaoTroca");
    }
  }

  protected void setActivityVendasGerenciarDelivery() {
    if (papel.isPermissaoGerenciarDelivery()) {
      lista.add("br.com.velvonor.ecf.activityMenuGerenciarDelivery");
    }
  }

  protected void setActivityServicosEmitirNfse() {
    // Emitting and managing NFSe need containsNotaFiscalServico; the service assistant and service
    // order setters nearby check only role flags.
    if (papel.isEmitirNFSe() && ModuloHelper.containsNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityEmitirNFSe");
    }
  }

  protected void setActivityServicosAuxiliarServico() {
    if (papel.isAuxiliarServico()) {
      lista.add("br.com.velvonor.ecf.activityAuxiliarServico");
    }
  }

  protected void setActivityServicosOrdemServico() {
    if (papel.isLancarOrdemServico()) {
      lista.add("br.com.velvonor.ecf.activityAbrirOrdemServico");
    }
  }

  protected void setActivityServicosGerenciarNfse() {
    if (papel.isGerenciarNFSe() && ModuloHelper.containsNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarNFSe");
    }
  }

  protected void setActivityServicosGerenciarAuxiliarServico() {
    if (papel.isGerenciarAuxiliarServico()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarAuxiliarServico");
    }
  }

  protected void setActivityServicosGerenciarOrdemServico() {
    if (papel.isGerenciarOrdemServico()) {
      lista.add("br.com.velvonor.ecf.activityEditarOrdemServico");
    }
  }

  protected void setActivityTransportesEmitirCte() {
    // Each CTe setter requires containsConhecimentoTransporte alone; containsManifestoEletronico
    // does not substitute for it, unlike the registration setters for vehicles and drivers.
    if (papel.isEmitirCte() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityEmitirCte");
    }
  }

  protected void setActivityTransportesGerenciarCte() {
    if (papel.isGerenciarCte() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarCte");
    }
  }

  protected void setActivityTransportesInutilizarCte() {
    if (papel.isInutilizarCte() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityInutilizarCte");
    }
  }

  protected void setActivityTransportesCancelarCte() {
    if (papel.isCancelarCte() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityCancelarCte");
    }
  }

  protected void setActivityTransportesConsultarDisponibilidadeCte() {
    if (papel.isPermissaoConsultarDisponibilidadeCte() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityConsultarDisponibilidadeCte");
    }
  }

  protected void setActivityTransportesEmitirMdfe() {
    // Emitting MDFe accepts either module, while setActivityTransportesGerenciarMdfe and
    // setActivityTransportesEncerramentoManualMdfe accept only containsManifestoEletronico.
    // Example: ConhecimentoTransporte on, ManifestoEletronico off, both flags true gives
    // activityEmitirMDFe but not activityGerenciarMDFe.
    if (papel.isEmitirMDFe() && (ModuloHelper.containsManifestoEletronico() || ModuloHelper.containsConhecimentoTransporte())) {
      lista.add("br.com.velvonor.ecf.activityEmitirMDFe");
    }
  }

  protected void setActivityTransportesEmitirOrdemColeta() {
    // Emitting collection orders reads isPermissaoEmitirOrdemColeta with the either-module gate,
    // whereas managing them reads a different flag, isPermissaoOrdemColeta, with the
    // ManifestoEletronico module only.
    if (papel.isPermissaoEmitirOrdemColeta() && (ModuloHelper.containsManifestoEletronico() || ModuloHelper.containsConhecimentoTransporte())) {
      lista.add("br.com.velvonor.ecf.activityEmitirOrdemColeta");
    }
  }

  protected void setActivityTransportesGerenciarMdfe() {
    if (papel.isGerenciarMDFe() && ModuloHelper.containsManifestoEletronico()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarMDFe");
    }
  }

  protected void setActivityTransportesGerenciarOrdemColeta() {
    // Requires containsManifestoEletronico specifically; with only ConhecimentoTransporte enabled
    // the emit id can appear while this one stays out.
    if (papel.isPermissaoOrdemColeta() && ModuloHelper.containsManifestoEletronico()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarOrdemColeta");
    }
  }

  protected void setActivityTransportesEncerramentoManualMdfe() {
    if (papel.isEncerramentoManualMDFe() && ModuloHelper.containsManifestoEletronico()) {
      lista.add("br.com.velvonor.ecf.activityEncerramentoManualMDFe");
    }
  }

  protected void setActivityNFeGerenciarNfe() {
    // The NF-e setters here pair a role flag with containsNotaFiscal; the literals alternate
    // between the nfe. and ecf. prefixes and are added exactly as written.
    if (papel.isPermissaoNfGerenciar() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityMenuGerenciarNotas");
    }
  }

  protected void setActivityNFeInutilizarNfe() {
    if (papel.isPermissaoNfInutilizar() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityMenuInutNfe");
    }
  }

  protected void setActivityNFeCancelarNfe() {
    if (papel.isPermissaoNfCancelar() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityCancNfe");
    }
  }

  protected void setActivityNFeManifestacaoDestinatario() {
    // Unlike its NF-e neighbours, only the role flag is checked, so the recipient manifestation id
    // can appear even when containsNotaFiscal is false.
    if (papel.isPermitissaoManifestacaoDestinatario()) {
      lista.add("br.com.velvonor.ecf.activityManifestacaoDestinatario");
    }
  }

  protected void setActivityNFeConsultarDisponibilidadeNfe() {
    if (papel.isPermissaoConsultarDisponibilidade() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityMenuConsultarDisponibilidade");
    }
  }

  protected void setActivityNFCePontoDeVendaNfc() {
    // Two ids under one check; the first is the same literal that setActivityVendasPontoDeVendaNfc
    // adds under the same condition, the second differs from that method's second id.
    if (papel.isPermissaoNfcEmitir() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityEmitirVendaNfc");
      lista.add("br.com.velvonor.ecf.activityNfcePontoVenda");
    }
  }

  protected void setActivityNFCeGerenciarNfce() {
    if (papel.isPermissaoNfcGerenciar() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarNfc");
    }
  }

  protected void setActivityNFCeInutilizarNfce() {
    if (papel.isPermissaoNfcInutilizar() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityInutilizarNfc");
    }
  }

  protected void setActivityNFCeCancelarNfce() {
    if (papel.isPermissaoNfcCancelar() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityCancelaNfc");
    }
  }

  protected void setActivityNFCeConsultarDisponibilidadeNfce() {
    if (papel.isPermissaoConsultarDisponibilidadeNfc() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityCosnDispNfc");
    }
  }

  protected void setActivitySATPontoDeVendaSat() {
    // Same condition as setActivityVendasPontoDeVendaSat with a different literal; this is the one
    // reached through setIDsActivitiesMenuSAT.
    if (papel.isEmitirCupomFiscal() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activitySATPontoVendaSAT");
    }
  }

  protected void setActivitySATGerenciarCuponsFiscais() {
    if (papel.isGerenciarCuponsFiscais() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityGerenciarCuponsFiscais");
    }
  }

  protected void setActivityOrcamentoOrcamento() {
    // Budget creation and management use separate flags; the management literal is under
    // br.com.velvonor.nfe. while creation uses br.com.velvonor.ecf..
    if (papel.isLancarOrcamento()) {
      lista.add("br.com.velvonor.ecf.activityAbrirOrcamento");
    }
  }

  protected void setActivityOrcamentoGerenciarOrcamento() {
    if (papel.isGerenciarOrcamento()) {
      lista.add("br.com.velvonor.nfe.activityEditarOrcamento");
    }
  }

  protected void setActivityRelatorioCaixaEspelhoLivroCaixa() {
    // Cash and financial report setters from here check role flags only, never ModuloHelper.
    if (papel.isPermissaoRelatorioEspelhoLivroCaixa()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEspelhoLivroCaixa");
    }
  }

  protected void setActivityRelatorioCaixaMovimentacaoCaixa() {
    if (papel.isPermissaoRelatorioMovimentacaoCaixa()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosMovimentacaoCaixa");
    }
  }

  protected void setActivityRelatorioCaixaConferenciaCaixa() {
    if (papel.isPermissaoRelatorioConferenciaCaixa()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConferenciaCaixa");
    }
  }

  protected void setActivityRelatorioCaixaResumoCaixa() {
    if (papel.isPermissaoRelatorioResumoCaixa()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoCaixa");
    }
  }

  protected void setActivityRelatorioCaixaSangria() {
    if (papel.isPermissaoRelatorioSangriaCaixa()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioSangriaCaixa");
    }
  }

  protected void setActivityRelatorioFinanceiroContasPagarReceber() {
    if (papel.isRelatorioContasPagarReceber()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContasPagarReceber");
    }
  }

  protected void setActivityRelatorioFinanceiroContasPagarReceberVencidas() {
    if (papel.isRelatorioContasPagarReceberVencidas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContasPagarReceberVencidas");
    }
  }

  protected void setActivityRelatorioFinanceiroContasPagarReceberVencemHoje() {
    if (papel.isRelatorioContasPagarReceberVencerHoje()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContasPagarReceberVencerHoje");
    }
  }

  protected void setActivityRelatorioFinanceiroContasPagasRecebidas() {
    if (papel.isRelatorioContasPagasRecebidas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContasPagasRecebidas");
    }
  }

  protected void setActivityRelatorioFinanceiroContasLancadas() {
    if (papel.isRelatorioContasLancadas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContasLancadas");
    }
  }

  protected void setActivityRelatorioFinanceiroContasChequesEmitidos() {
    if (papel.isRelatorioChequesEmitidos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioChequesEmitidos");
    }
  }

  protected void setActivityRelatorioFinanceiroContasChequesRecebidos() {
    if (papel.isRelatorioChequesRecebidos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioChequesRecebidos");
    }
  }

  protected void setActivityRelatorioFinanceiroContasMovimentacoesBancarias() {
    if (papel.isRelatorioMovimentacoesBancarias()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioMovimentacoesBancarias");
    }
  }

  protected void setActivityRelatorioFinanceiroContasExtratoBancarias() {
    if (papel.isRelatorioExtratoBancario()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioExtratoBancario");
    }
  }

  protected void setActivityRelatorioFinanceiroContasExtratoContas() {
    if (papel.isRelatorioExtratoContas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioExtratoContas");
    }
  }

  protected void setActivityRelatorioFinanceiroContasAuditoriaConta() {
    if (papel.isRelatorioAuditoriaConta()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioAuditoriaConta");
    }
  }

  protected void setActivityRelatorioFinanceiroContasResumoConta() {
    if (papel.isResumoDeConta()) {
      lista.add("br.com.velvonor.ecf.activityResumoDeConta");
    }
  }

  protected void setActivityRelatorioFinanceiroContasRecibosEmitidos() {
    if (papel.isRelatorioRecibosEmitidos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioRecibosEmitidos");
    }
  }

  protected void setActivityRelatorioFinanceiroContasMovimentacoesFinanceiras() {
    if (papel.isRelatorioMovimentacaoFinanceira()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioMovimentacaoFinanceira");
    }
  }

  protected void setActivityRelatorioFinanceiroContasGraficoContas() {
    if (papel.isRelatorioGraficoContas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioGraficoContas");
    }
  }

  protected void setActivityRelatorioFinanceiroContasGraficoFluxoPagamentosRecebimentos() {
    // The gate is isRelatorioDesempenhoFinanceiro and the literal is
    // activityRelatorioDesempenhoFinanceiro; the method name describes a payment and receipt flow
    // chart, so search by flag or literal when tracing this entry.
    if (papel.isRelatorioDesempenhoFinanceiro()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioDesempenhoFinanceiro");
    }
  }

  protected void setActivityRelatorioVendasMovimentacaoVendas() {
    // Sales reports check only role flags; none depends on a fiscal module.
    if (papel.isPermissaoRelatorioMovimentacaoVenda()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioMovimentacaoVenda");
    }
  }

  protected void setActivityRelatorioVendasVendasPorPeriodo() {
    if (papel.isPermissaoRelatorioVendasPeriodoAnalitico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioVendasPorPeriodo");
    }
  }

  protected void setActivityRelatorioVendasVendasPorVendedor() {
    if (papel.isPermissaoRelatorioVendasVendedor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioVendaVendedor");
    }
  }

  protected void setActivityRelatorioVendasVendasPorFormaPagamento() {
    if (papel.isPermissaoRelatorioVendaFormaPagamento()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioVendaFormaPagamento");
    }
  }

  protected void setActivityRelatorioVendasVendasPorCliente() {
    if (papel.isPermissaoRelatorioVendasPorCliente()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioVendasPorCliente");
    }
  }

  protected void setActivityRelatorioVendasVendasDepartamento() {
    if (papel.isPermissaoRelatorioVendasDepartamento()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioVendasDepartamento");
    }
  }

  protected void setActivityRelatorioVendasVendasMarca() {
    if (papel.isPermissaoRelatorioVendasMarca()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioVendasMarca");
    }
  }

  protected void setActivityRelatorioVendasResumoVendas() {
    // Reads isPermissaoRelatorioResumoDeCaixa, the same flag as
    // setActivityRelatorioVendasResumoPix, so one flag grants both the sales summary and the Pix
    // summary ids added by these two setters.
    if (papel.isPermissaoRelatorioResumoDeCaixa()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioResumoDeVendas");
    }
  }

  protected void setActivityRelatorioVendasResumoPix() {
    // Shares its flag with the sales summary above and adds activityMenuRelatorioResumoDePix;
    // setActivityRelatorioResumoPix adds a different literal, activityRelatorioResumoPix, under
    // its own flag isPermissaoRelatorioResumoPix, so a role can receive either, both or neither.
    if (papel.isPermissaoRelatorioResumoDeCaixa()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioResumoDePix");
    }
  }

  protected void setActivityRelatorioVendasPedidos() {
    if (papel.isRelatorioPedido()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioPedido");
    }
  }

  protected void setActivityRelatorioVendasCondicionais() {
    if (papel.isPermissaoRelatorioConsignacao()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConsignacao");
    }
  }

  protected void setActivityRelatorioVendasNotaFiscalDetalhamento() {
    if (papel.isPermissaoRelatorioDetalhamentoNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioDetalhamentoNotasFiscais");
    }
  }

  protected void setActivityRelatorioVendasComissaoVendedor() {
    if (papel.isPermissaoRelatorioVendasComissaoVendedor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioComissaoVendedor");
    }
  }

  protected void setActivityRelatorioComissaoServico() {
    if (papel.isPermissaoRelatorioComissaoServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioComissaoServico");
    }
  }

  protected void setActivityRelatorioServicosNotaFiscalServicoEmitidas() {
    // Only the role flag is checked here, while setActivityRelatorioRankingServico and
    // setActivityRelatorioServicoResumoServico also require containsNotaFiscalServico.
    if (papel.isPermissaoRelatorioNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNFSe");
    }
  }

  protected void setActivityRelatorioServicosAuxiliarServico() {
    if (papel.isRelatorioAuxiliarServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioAuxiliarServico");
    }
  }

  protected void setActivityRelatorioServicosOrdemServico() {
    // The literal contains non-ASCII characters, so the source file must be compiled with the
    // encoding it was saved in for the stored id to match the one expected elsewhere.
    if (papel.isPermissaoRelatorioOrdenServicosEmitidas()) {
      lista.add("br.com.velvonor.ecf.activityMenuOrdensServiçosEmitidas");
    }
  }

  protected void setActivityRelatorioServicosOrdemServicoDetalhado() {
    if (papel.isPermissaoRelatorioOrdenServicosDetalhado()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioOrdensServicoDetalhado");
    }
  }

  protected void setActivityRelatorioServicosEquipamento() {
    if (papel.isPermissaoRelatorioEquipamento()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioEquipamento");
    }
  }

  protected void setActivityRelatorioServicosServicosPeriodo() {
    if (papel.isPermissaoRelatorioServicoPeriodo()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioServicoPeriodo");
    }
  }

  protected void setActivityRelatorioServicosServicosResponsavel() {
    if (papel.isPermissaoRelatorioServicoResponsavel()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioServicoPorResponsavel");
    }
  }

  protected void setActivityRelatorioTransporteManifestosEmitidos() {
    // The MDFe report needs containsManifestoEletronico only; the CTe reports below need
    // containsConhecimentoTransporte only.
    if (papel.isPermissaoRelatorioManifestoEletronico() && ModuloHelper.containsManifestoEletronico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioMDFe");
    }
  }

  protected void setActivityRelatorioTransporteConhecimentosEmitidos() {
    if (papel.isPermissaoRelatorioCteEmitidos() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConhecimentoEmitidos");
    }
  }

  protected void setActivityRelatorioTransporteConhecimentosUsuario() {
    if (papel.isPermissaoRelatorioCteUsuario() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConhecimentoUsuarioAnalitico");
    }
  }

  protected void setActivityRelatorioTransporteConhecimentosTomador() {
    if (papel.isPermissaoRelatorioCteTomador() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConhecimentoTomador");
    }
  }

  protected void setActivityRelatorioTransporteConhecimentosCst() {
    if (papel.isPermissaoRelatorioCteCst() && ModuloHelper.containsConhecimentoTransporte()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioConhecimentoCst");
    }
  }

  protected void setActivityRelatorioProdutoProdutoNaoParametrizado() {
    if (papel.isPermissaoRelatorioEstoqueProdutoNaoParametrizado()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueProdutoNaoParametrizado");
    }
  }

  protected void setActivityRelatorioProdutosPorLote() {
    if (papel.isPermissaoRelatorioProdutosPorLote()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueProdutosPorLote");
    }
  }

  protected void setActivityRelatorioProdutoProdutoQuantidadeNegativa() {
    if (papel.isPermissaoRelatorioEstoqueProdutoNegativo()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueProdutoNegativo");
    }
  }

  protected void setActivityRelatorioProdutoProdutoAbaixoMinimo() {
    if (papel.isPermissaoRelatorioProdutosAbaixoMinimo()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioProdutosAbaixoMinimo");
    }
  }

  protected void setActivityRelatorioProdutoProdutoValidade() {
    if (papel.isPermissaoRelatorioProdutosValidade()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioProdutosValidade");
    }
  }

  protected void setActivityRelatorioProdutoControleValidade() {
    if (papel.isPermissaoRelatorioControleValidade()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioControleValidade");
    }
  }

  protected void setActivityRelatorioProdutoInertes() {
    if (papel.isPermissaoRelatorioProdutosInertes()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioProdutosInertes");
    }
  }

  protected void setActivityRelatorioProdutoTabelaPreco() {
    // Two price-table report setters exist with different flags and literals,
    // activityRelatorioTabelaPreco here and activityRelatorioTabelaDePreco in the next setter;
    // each is granted independently.
    if (papel.isPermissaoRelatorioTabelaPreco()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioTabelaPreco");
    }
  }

  protected void setActivityRelatorioProdutoTabelaDePreco() {
    if (papel.isPermissaoRelatorioTabelaDePreco()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioTabelaDePreco");
    }
  }

  protected void setActivityRelatorioResumoEntradasSaidas() {
    if (papel.isPermissaoRelatorioResumoEntradasSaidas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoEntradasSaidas");
    }
  }

  protected void setActivityRelatorioProdutoProdutoCustoLucro() {
    if (papel.isPermissaoRelatorioProdutosCustoLucro()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosProdutoCustoLucro");
    }
  }

  protected void setActivityRelatorioProdutoProdutoOferta() {
    // Shares isPermissaoRelatorioProdutosOferta with setActivityRelatorioOfertaProdutos, adding
    // the other of the two offer report literals.
    if (papel.isPermissaoRelatorioProdutosOferta()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioProdutosOferta");
    }
  }

  protected void setActivityRelatorioProdutoHistoricoPrecoCompra() {
    if (papel.isPermissaoRelatorioHistoricoPrecoCompra()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioHistoricoPrecoCompra");
    }
  }

  protected void setActivityRelatorioProdutoProdutoVendido() {
    if (papel.isPermissaoRelatorioProdutosVendidos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioProdutosVendidos");
    }
  }

  protected void setActivityRelatorioMediaProjecaoVendas() {
    if (papel.isPermissaoRelatorioMediaProjecaoVendas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioMediaProjecaoVendas");
    }
  }

  protected void setActivityRelatorioProdutoRankingProdutoVendido() {
    if (papel.isPermissaoRelatorioRankingProdutosVendidos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioRankingProdutosVendidos");
    }
  }

  protected void setActivityRelatorioEstoqueEstoqueProdutos() {
    if (papel.isPermissaoRelatorioEstoqueProdutoAtivo()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueProdutoAtivo");
    }
  }

  protected void setActivityRelatorioExportarDados() {
    if (papel.isPermissaoRelatorioExportarDados()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosExportarDados");
    }
  }

  protected void setActivityRelatorioProdutosReservados() {
    if (papel.isPermissaoRelatorioProdutosReservados()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosProdutosReservados");
    }
  }

  protected void setActivityRelatorioEstoqueMovimentacaoEstoque() {
    if (papel.isPermissaoRelatorioEstoqueMovimentacaoDetalhado()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueMovimentacaoDetalhado");
    }
  }

  protected void setActivityRelatorioEstoqueMovimentacaoEstoqueAlteracoesManuais() {
    if (papel.isPermissaoRelatorioEstoqueMovimentacaoManual()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosEstoqueMovimentacaoManual");
    }
  }

  protected void setActivityRelatorioEstoqueAuditoriaProduto() {
    if (papel.isRelatorioAuditoriaProduto()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioAuditoriaProduto");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisEmitidas() {
    // NF-e reports from here pair a role flag with containsNotaFiscal;
    // containsNotaFiscalConsumidor alone does not unlock them.
    if (papel.isRelatorioNotaPorPeriodo() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaPeriodo");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisUsuario() {
    if (papel.isPermissaoRelatorioNotaUsuarioAnalitico() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaUsuarioAnalitico");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisVendedor() {
    if (papel.isPermissaoRelatorioNotaVendedorAnalitico() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaVendedorAnalitico");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisClienteAnalitico() {
    if (papel.isPermissaoRelatorioNotaClienteAnalitico() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaClienteAnalitico");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisClienteSintetico() {
    if (papel.isPermissaoRelatorioNotaClienteSintetico() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaClienteSintetico");
    }
  }

  protected void setActivityRelatorioNfeDuplicatasVencidas() {
    if (papel.isPermissaoRelatorioNotaDuplicataVencida() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaDuplicataVencida");
    }
  }

  protected void setActivityRelatorioNfeDuplicatasPagas() {
    if (papel.isPermissaoRelatorioNotaDuplicataPaga() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.nfe.activityRelatorioNotaDuplicataPaga");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisApuracaoIcms() {
    if (papel.isPermissaoRelatorioNfApuracaoIcms() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoNFe");
    }
  }

  protected void setActivityRelatorioNfeNotaFiscaisApuracaoPisCofins() {
    if (papel.isPermissaoRelatorioNfApuracaoPis() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoPisCofinsNf");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorEmitidas() {
    // NFC-e reports pair a role flag with containsNotaFiscalConsumidor only.
    if (papel.isPermissaoRelatorioNfcEmitidas() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNfcEmitidas");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorVendedor() {
    if (papel.isPermissaoRelatorioNfcVendedorAnalitico() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNfcVendedorAnalitico");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorClienteSintetico() {
    if (papel.isPermissaoRelatorioNfcClienteSintetico() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNfcClienteSintetico");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorClienteAnalitico() {
    if (papel.isPermissaoRelatorioNfcClienteAnalitico() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNfcClienteAnalitico");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorApuracaoIcms() {
    if (papel.isPermissaoRelatorioNfcApuracaoIcms() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoNFCe");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorApuracaoPisCofins() {
    if (papel.isPermissaoRelatorioNfcApuracaoPis() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoPisCofinsNfc");
    }
  }

  protected void setActivityRelatorioNfceNotaFiscaisConsumidorTributacaoMonifasica() {
    if (papel.isPermissaoRelatorioNfcTributacaoMonofasica() && ModuloHelper.containsNotaFiscalConsumidor()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioTributacaoMonofasicaNFC");
    }
  }

  protected void setActivityRelatorioCfeSatCuponsFiscaisEmitidos() {
    // CF-e reports pair a role flag with containsCupomFiscalSAT only.
    if (papel.isPermissaoRelatorioCfeEmitidos() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioCfeEmitidos");
    }
  }

  protected void setActivityRelatorioCfeSatCuponsFiscaisApuracaoIcms() {
    if (papel.isPermissaoRelatorioCfeApuracaoIcms() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoIcmsSat");
    }
  }

  protected void setActivityRelatorioCfeSatCuponsFiscaisApuracaoPisCofins() {
    if (papel.isPermissaoRelatorioCfeApuracaoPis() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioApuracaoPisCofinsSat");
    }
  }

  protected void setActivityRelatorioClienteClientes() {
    // Customer reports check role flags only.
    if (papel.isPermissaoRelatorioClientes()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosClientes");
    }
  }

  protected void setActivityRelatorioClienteFichaClientes() {
    if (papel.isPermissaoRelatorioFichaCliente()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioFichasCliente");
    }
  }

  protected void setActivityRelatorioClienteRankClientes() {
    if (papel.isPermissaoRelatorioRankClientes()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioRankCliente");
    }
  }

  protected void setActivityRelatorioClienteInadimplencia() {
    if (papel.isPermissaoRelatorioInadimplencia()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioInadimplente");
    }
  }

  protected void setActivityRelatorioClienteAniversariante() {
    if (papel.isRelatorioAniversariantes()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioAniversariantes");
    }
  }

  protected void setActivityRelatorioOutrosUsuarioAtivo() {
    if (papel.isPermissaoRelatorioUsuariosAtivas()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosUsuarioAtivo");
    }
  }

  protected void setActivityRelatorioOutrosNotaCompraPeriodo() {
    if (papel.isPermissaoRelatorioNotasCompra()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNotasCompra");
    }
  }

  protected void setActivityRelatorioOutrosNotaDestinadasPeriodo() {
    if (papel.isRelatorioNotasFiscaisDestinadas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNotaFiscaisDestinadas");
    }
  }

  protected void setActivityRelatorioOutrosNotasInutilizacao() {
    // Inutilisation report accepts either fiscal-note module, the same gate as transporters and
    // series, so it covers roles working with NF-e or NFC-e.
    if (papel.isRelatorioInutilizacoes() && (ModuloHelper.containsNotaFiscal() || ModuloHelper.containsNotaFiscalConsumidor())) {
      lista.add("br.com.velvonor.ecf.activityRelatorioInutilizacoes");
    }
  }

  protected void setActivityRelatorioOutrosDemonstrativoResultadoExercicio() {
    if (papel.isPermissaoRelatorioDRE()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioDRE");
    }
  }

  protected void setActivityRelatorioOutrosOrcamentos() {
    if (papel.isRelatorioOrcamento()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioOrcamento");
    }
  }

  protected void setActivityRelatorioOutrosParametrosEmpresa() {
    if (papel.isPermissaoRelatorioParametroEmpresa()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatoriosParametroEmpresa");
    }
  }

  protected void setActivityConfiguracoesAlterarSenha() {
    // Configuration setters mostly check one role flag; setActivityConfiguracoesPeriodoTeste also
    // needs an administrator, and the NFSe and SAT parameter setters also need a module.
    if (papel.isPermissaoConfiguracaoAlterarSenha()) {
      lista.add("br.com.velvonor.ecf.activityMenuAlterarSenha");
    }
  }

  protected void setActivityConfiguracoesBarraFerramentas() {
    if (papel.isConfiguracaoBarraFerramentas()) {
      lista.add("br.com.velvonor.ecf.activityBarraFerramentas");
    }
  }

  protected void setActivityConfiguracoesPreferencias() {
    if (papel.isPermissaoConfiguracaoEditarPrefSis()) {
      lista.add("br.com.velvonor.ecf.activityMenuPreferencias");
    }
  }

  protected void setActivityConfiguracoesParametroModulo() {
    if (papel.isPermissaoConfiguracaoLiberacaoModulos()) {
      lista.add("br.com.velvonor.ecf.activityLiberacaoModulos");
    }
  }

  protected void setActivityConfiguracoesPeriodoTeste() {
    // Both checks must hold; isAdministrador() runs first, so for non-administrators papel is not
    // read at all. Example: administrator without isPermissaoConfiguracaoPeriodoTeste gets
    // nothing, as does a non-administrator with the flag.
    if (UsuarioHelper.isAdministrador() && papel.isPermissaoConfiguracaoPeriodoTeste()) {
      lista.add("br.com.velvonor.ecf.activityMenuPeriodoTeste");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroEmpresa() {
    if (papel.isConfiguracaoParamEmpresa()) {
      lista.add("br.com.velvonor.ecf.activityParametrosEmpresa");
    }
  }

  protected void setActivityConfiguracoesParametrosParametrosNCM() {
    if (papel.isConfiguracaoParametrosNCM()) {
      lista.add("br.com.velvonor.ecf.activityParametrosNCM");
    }
  }

  protected void setActivityConfiguracoesParametrosParametrosImpostosNfse() {
    // NFSe tax parameters need containsNotaFiscalServico in addition to the role flag.
    if (papel.isPermissaoParametrosImpostosNFSe() && ModuloHelper.containsNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityParametrosImpostosNFSe");
    }
  }

  protected void setActivityConfiguracoesParametrosParametrosProduto() {
    if (papel.isConfiguracaoParametrosProduto()) {
      lista.add("br.com.velvonor.ecf.activityParametrosProduto");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroOrdemServico() {
    if (papel.isConfiguracaoParametrosOrdemServico()) {
      lista.add("br.com.velvonor.ecf.activityParametrosOrdemServico");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroCadastros() {
    if (papel.isConfiguracaoParametrosCadastro()) {
      lista.add("br.com.velvonor.ecf.activityParametrosCadastros");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroFormaPagamento() {
    if (papel.isConfiguracaoParametrosFormaPagamento()) {
      lista.add("br.com.velvonor.ecf.activityMenuParametroFormaPagto");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroImpressao() {
    if (papel.isConfiguracaoParametrosImpressao()) {
      lista.add("br.com.velvonor.ecf.activityMenuParametroImpressao");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroCupomFiscalSat() {
    // SAT coupon parameters need containsCupomFiscalSAT in addition to isParametrosCupomFiscalSat.
    if (papel.isParametrosCupomFiscalSat() && ModuloHelper.containsCupomFiscalSAT()) {
      lista.add("br.com.velvonor.ecf.activityParametrosCupomFiscalSat");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroIntegracaoContabilidade() {
    if (papel.isConfiguracaoParametrosIntegracaoContabilidade()) {
      lista.add("br.com.velvonor.ecf.activityMenuParametroIntegracaoContabilidade");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroSaldoInicialConta() {
    if (papel.isConfiguracaoSaldoInicialConta()) {
      lista.add("br.com.velvonor.ecf.activitySaldoInicialConta");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroBackup() {
    if (papel.isPermissaoParametroBackup()) {
      lista.add("br.com.velvonor.ecf.activityParametroBackup");
    }
  }

  protected void setActivityBackupBackupBancoDeDados() {
    // Literal under br.com.velvonor.nfe., while the other backup setters use br.com.velvonor.ecf.;
    // each is added as written.
    if (papel.isPermissaoBackupBanco()) {
      lista.add("br.com.velvonor.nfe.activityBackupBanco");
    }
  }

  protected void setActivityBackupBackupDocumentosFiscais() {
    if (papel.isPermissaoFerramentasBackupNf()) {
      lista.add("br.com.velvonor.ecf.activityMenuRealizarBackUp");
    }
  }

  protected void setActivityBackupHistoricoBackups() {
    if (papel.isPermissaoHistoricoBackupBanco()) {
      lista.add("br.com.velvonor.ecf.activityHistoricoBackup");
    }
  }

  protected void setActivityAjudaEnviarSolicitacao() {
    // Help setters check only role flags; the SAT log extraction that setIDsActivitiesMenuAjuda
    // also calls is the one entry in that group with a module gate.
    if (papel.isAjudaEnviarSolicitacoes()) {
      lista.add("br.com.velvonor.ecf.activityEnviarSolicitacao");
    }
  }

  protected void setActivityAjudaEnviarLog() {
    if (papel.isAjudaEnviarLog()) {
      lista.add("br.com.velvonor.ecf.activityEnviarLog");
    }
  }

  protected void setActivityAjudaVisualizarLog() {
    if (papel.isAjudaVisualizarLog()) {
      lista.add("br.com.velvonor.ecf.activityVisualizarLog");
    }
  }

  protected void setActivityContabilEmissaoNotaContabil() {
    // The role flag plus any one of three modules: SAT, NotaFiscalConsumidor or NotaFiscal.
    // Example: flag true with only containsNotaFiscalConsumidor true adds
    // activityEmissaoNotaContabil.
    if (papel.isPermissaoEmissaoNotaContabil() && (ModuloHelper.containsCupomFiscalSAT() || ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsNotaFiscal())) {
      lista.add("br.com.velvonor.ecf.activityEmissaoNotaContabil");
    }
  }

  protected void setActivityContabilEmissaoNFeContabil() {
    // Same flag as setActivityContabilEmissaoNotaContabil but only containsNotaFiscal qualifies.
    // Example: flag true with only the NFC-e module adds the generic accounting id above but not
    // activityEmissaoNfeContabil.
    if (papel.isPermissaoEmissaoNotaContabil() && ModuloHelper.containsNotaFiscal()) {
      lista.add("br.com.velvonor.ecf.activityEmissaoNfeContabil");
    }
  }

  protected void setActivityContabilConversorAuxiliarVenda() {
    // Same three-way module gate as the accounting note emission, with its own flag
    // isPermissaoConversorAuxiliarVenda.
    if (papel.isPermissaoConversorAuxiliarVenda() && (ModuloHelper.containsCupomFiscalSAT() || ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsNotaFiscal())) {
      lista.add("br.com.velvonor.ecf.activityMenuContabilConversorAuxiliarVendas");
    }
  }

  protected void setActivityGourmetControleContaCliente() {
    // Gourmet control and consultation setters check role flags only; no module gate applies.
    if (papel.isControleContaGourmet()) {
      lista.add("br.com.velvonor.ecf.activityControleContaGourmet");
    }
  }

  protected void setActivityGourmetControleMesas() {
    if (papel.isControleMesa()) {
      lista.add("br.com.velvonor.ecf.activityControleMesa");
    }
  }

  protected void setActivityGourmetControleCartoesConsumo() {
    if (papel.isControleCartaoConsumo()) {
      lista.add("br.com.velvonor.ecf.activityControleCartaoConsumo");
    }
  }

  protected void setActivityGourmetControleItensConsumindo() {
    if (papel.isControleItemConsumido()) {
      lista.add("br.com.velvonor.ecf.activityControleItensConsumindo");
    }
  }

  protected void setActivityGourmetControleItensConsumindoDelivery() {
    if (papel.isControleItemConsumidoDelivery()) {
      lista.add("br.com.velvonor.ecf.activityControleItensConsumindoDelivery");
    }
  }

  protected void setActivityGourmetConsultaMesas() {
    if (papel.isControleMesaTabela()) {
      lista.add("br.com.velvonor.ecf.activityControleMesaTabela");
    }
  }

  protected void setActivityGourmetConsultaCartoesConsumo() {
    if (papel.isConsultaCartaoConsumo()) {
      lista.add("br.com.velvonor.ecf.activityConsultaCartoesConsumo");
    }
  }

  protected void setActivityRelatorioPedidoDetalhado() {
    if (papel.isPermissaoRelatorioPedidoDetalhado()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioPedidoDetalhado");
    }
  }

  protected void setActivityRelatorioContaGourmetCanceladosFinalizados() {
    if (papel.isPermissaoRelatorioContaGourmetCanceladosFinalizados()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioContaGourmetFinalizadoCancelado");
    }
  }

  protected void setActivityRelatorioExtratoBaixaCrediario() {
    if (papel.isPermissaoRelatorioExtratoBaixaCrediario()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioExtratoBaixaCrediario");
    }
  }

  protected void setActivityRelatorioOrdemDeEntrega() {
    if (papel.isPermissaoRelatorioOrdemDeEntrega()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioOrdemDeEntrega");
    }
  }

  protected void setActivityRelatorioGraficoComparativoVendas() {
    if (papel.isPermissaoGraficoComparativoVendas()) {
      lista.add("br.com.velvonor.ecf.activityGraficoComparativoVendas");
    }
  }

  protected void setActivityRelatorioRankingServico() {
    // Service ranking needs containsNotaFiscalServico in addition to the flag, as does the service
    // summary report in the next setter.
    if (papel.isPermissaoRelatorioRankingServico() && ModuloHelper.containsNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioRankingServico");
    }
  }

  protected void setActivityRelatorioServicoResumoServico() {
    if (papel.isPermissaoRelatorioServicoResumoServico() && ModuloHelper.containsNotaFiscalServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoServico");
    }
  }

  protected void setActivityRelatorioAnaliseTempoMedioPreparoItemGourmet() {
    // The literal ends in Command rather than following the activity naming used elsewhere; it is
    // added unchanged, so whatever reads lista must match this exact string.
    if (papel.isPermissaoRelatorioAnalisePreparoItensGourmet()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioAnalisePreparoItensGourmetCommand");
    }
  }

  protected void setActivityRelatorioCancelamentoItensCliente() {
    if (papel.isPermissaoRelatorioCancelamentoItensCliente()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioCancelamentoItensCliente");
    }
  }

  protected void setActivityRelatorioTaxaEntrega() {
    if (papel.isPermissaoRelatorioTaxaDeEntregas()) {
      lista.add("br.com.velvonor.ecf.activityMenuRelatorioTaxaEntrega");
    }
  }

  protected void setActivityRelatorioDeliveryEntregas() {
    // The literal starts with menu rather than activity; it is stored unchanged in lista.
    if (papel.isPermissaoRelatorioEntregas()) {
      lista.add("br.com.velvonor.ecf.menuRelatorioDeliveryEntregas");
    }
  }

  protected void setActivityConfiguracoesParametroFechamentoCaixa() {
    if (papel.isPermissaoParametroFechamentoCaixa()) {
      lista.add("br.com.velvonor.ecf.activityParametroFechamentoCaixa");
    }
  }

  protected void setActivityLancarPedidoCompra() {
    if (papel.isPermissaoLancarPedidoCompra()) {
      lista.add("br.com.velvonor.ecf.activityPedidoCompraView");
    }
  }

  protected void setActivityRelatorioNCMProduto() {
    if (papel.isPermissaoRelatorioNCMProduto()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioNCMProdutos");
    }
  }

  protected void setActivityConfiguracoesParametrosParametroBoleto() {
    if (papel.isPermissaoParametroBoletos()) {
      lista.add("br.com.velvonor.ecf.activityParametroBoleto");
    }
  }

  protected void setActivityConfiguracoesParametroOrcamento() {
    if (papel.isPermissaoParametroOrcamento()) {
      lista.add("br.com.velvonor.ecf.activityParametroOrcamento");
    }
  }

  protected void setActivityConfiguracoesParametroGourmet() {
    if (papel.isPermissaoParametroGourmet()) {
      lista.add("br.com.velvonor.ecf.activityParametroGourmet");
    }
  }

  protected void setActivityRelatorioVendasFornecedor() {
    if (papel.isPermissaoRelatorioVendasFornecedor()) {
      lista.add("br.com.velvonor.ecf.activityParametroVendasFornecedor");
    }
  }

  protected void setActivityCadastroTara() {
    if (papel.isPermissaoLancarTara()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarTara");
    }
  }

  protected void setActivityReativarTara() {
    if (papel.isPermissaoReativarTara()) {
      lista.add("br.com.velvonor.ecf.activityMenuReativarTara");
    }
  }

  protected void setActivityCadastroTipoOrdemServico() {
    if (papel.isLancarTipoOrdemServico()) {
      lista.add("br.com.velvonor.ecf.activityMenuLancarTipoOrdemServico");
    }
  }

  protected void setActivityBoletosEmitidos() {
    if (papel.isPermissaoRelatorioBoletosEmitidos()) {
      lista.add("br.com.velvonor.ecf.activityBoletosEmitidos");
    }
  }

  protected void setActivityCadastroComponentesPizza() {
    if (papel.isPermissaoComponentesPizza()) {
      lista.add("br.com.velvonor.ecf.activityComponentesPizza");
    }
  }

  protected void setActivityRelatorioResumoVales() {
    if (papel.isPermissaoRelatorioResumoVales()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoVales");
    }
  }

  protected void setActivityRelatorioResumoCartoes() {
    if (papel.isPermissaoRelatorioResumoCartoes()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoCartoes");
    }
  }

  protected void setActivityRelatorioResumoPix() {
    // Separate from setActivityRelatorioVendasResumoPix: different flag and different literal, so
    // each Pix summary entry is granted on its own.
    if (papel.isPermissaoRelatorioResumoPix()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioResumoPix");
    }
  }

  protected void setActivityRelatorioTaxaServico() {
    if (papel.isPermissaoRelatorioTaxaServico()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioTaxaServico");
    }
  }

  protected void setActivityRelatorioTaxaEntregaVendas() {
    if (papel.isPermissaoRelatorioTaxaEntregaVendas()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioTaxaEntregaVendas");
    }
  }

  protected void setActivityRelatorioClientesInertes() {
    if (papel.isPermissaoRelatorioClientesInertes()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioClientesInertes");
    }
  }

  protected void setActivityRelatorioRecebimentoPorFormaPagamento() {
    if (papel.isPermissaoRelatorioRecebimentoPorFormaPagamento()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioRecebimentosFormaPagamento");
    }
  }

  protected void setActivityCadastroMoedaCotacao() {
    if (papel.isPermissaoCotacaoMoeda()) {
      lista.add("br.com.velvonor.ecf.activityCadastroMoedaCotacao");
    }
  }

  protected void setActivityReativarMoedaCotacao() {
    if (papel.isReativarCotacaoMoeda()) {
      lista.add("br.com.velvonor.ecf.activityReativarMoedaCotacao");
    }
  }

  protected void setActivityRelatorioDevolucoesTrocasProdutos() {
    if (papel.isPermissaoRelatorioDevolucoesTrocasProdutos()) {
      lista.add("br.com.velvonor.ecf.activityRelatorioDevolucoesTrocasProdutos");
    }
  }

  protected void setActivityPermissaoEstoqueComCusto() {
    if (papel.isPermissaoEstoqueComCusto()) {
      lista.add("br.com.velvonor.ecf.activityPermissaoEstoqueComCusto");
    }
  }

  protected void setActivityEstoqueReajusteTotal() {
    if (papel.isPermissaoReajusteTotalEstoque()) {
      lista.add("br.com.velvonor.ecf.activityReajusteTotalEstoque");
    }
  }

  /**
   * Each menu group logs at debug level, then calls its setters in a fixed order, which becomes
   * the order of their ids in lista. Groups only append, so calling a group twice doubles every id
   * it grants.
   */
  protected void setIDsActivitiesMenuArquivo() {
    log.debug("Buscando as activities do menu: Arquivo");
    this.setActivityArquivoTrocaDeBase();
  }

  /**
   * Emit setters run before manage, inutilise, cancel, close and availability setters, fixing that
   * order in lista. The module gates differ inside this group: with only ConhecimentoTransporte
   * enabled, the CTe ids and the MDFe and collection-order emit ids can appear, but the MDFe and
   * collection-order management and manual MDFe closing ids cannot.
   */
  protected void setIDsActivitiesMenuTransportes() {
    log.debug("Buscando as activities do menu: Transportes");
    this.setActivityTransportesEmitirCte();
    this.setActivityTransportesEmitirMdfe();
    this.setActivityTransportesEmitirOrdemColeta();
    this.setActivityTransportesGerenciarCte();
    this.setActivityTransportesGerenciarMdfe();
    this.setActivityTransportesGerenciarOrdemColeta();
    this.setActivityTransportesInutilizarCte();
    this.setActivityTransportesCancelarCte();
    this.setActivityTransportesEncerramentoManualMdfe();
    this.setActivityTransportesConsultarDisponibilidadeCte();
  }

  /**
   * Four of these setters require containsNotaFiscal; setActivityNFeManifestacaoDestinatario does
   * not, so this group can add that single id even when the NF-e module check is false.
   */
  protected void setIDsActivitiesMenuNFe() {
    log.debug("Buscando as activities do menu: NF-e");
    this.setActivityNFeGerenciarNfe();
    this.setActivityNFeInutilizarNfe();
    this.setActivityNFeCancelarNfe();
    this.setActivityNFeManifestacaoDestinatario();
    this.setActivityNFeConsultarDisponibilidadeNfe();
  }

  /**
   * Uses setActivityNFCePontoDeVendaNfc, so a role with NFC-e emission gets activityEmitirVendaNfc
   * and activityNfcePontoVenda from this group; calling setActivityVendasPontoDeVendaNfc as well
   * would add activityEmitirVendaNfc a second time.
   */
  protected void setIDsActivitiesMenuNFCe() {
    log.debug("Buscando as activities do menu: NFC-e");
    this.setActivityNFCePontoDeVendaNfc();
    this.setActivityNFCeGerenciarNfce();
    this.setActivityNFCeInutilizarNfce();
    this.setActivityNFCeCancelarNfce();
    this.setActivityNFCeConsultarDisponibilidadeNfce();
  }

  /**
   * Three of these setters read isConsultarSat. Example: SAT module on, isConsultarSat true,
   * logged company provider not ACBR_MONITOR adds the consult and operational status ids but skips
   * the monitor connection id.
   */
  protected void setIDsActivitiesMenuSAT() {
    log.debug("Buscando as activities do menu: SAT");
    this.setActivitySATPontoDeVendaSat();
    this.setActivitySATGerenciarCuponsFiscais();
    this.setActivityConsultarSat();
    this.setActivityConsultarStatusOperacionalSat();
    this.setActivityConectarAcbrMonitor();
  }

  /**
   * All three backup setters check only role flags, so this group is unaffected by which modules
   * are enabled.
   */
  protected void setIDsActivitiesMenuBackup() {
    log.debug("Buscando as activities do menu: Backup");
    this.setActivityBackupBackupBancoDeDados();
    this.setActivityBackupBackupDocumentosFiscais();
    this.setActivityBackupHistoricoBackups();
  }

  /**
   * Besides the three help entries this group also calls setActivityExtrairLogSat, so the SAT log
   * extraction id is granted through the help menu and only when the SAT module check passes.
   */
  protected void setIDsActivitiesMenuAjuda() {
    log.debug("Buscando as activities do menu: Ajuda");
    this.setActivityAjudaEnviarSolicitacao();
    this.setActivityAjudaEnviarLog();
    this.setActivityAjudaVisualizarLog();
    this.setActivityExtrairLogSat();
  }
}
