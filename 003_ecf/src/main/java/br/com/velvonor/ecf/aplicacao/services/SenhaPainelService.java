/*
 * Generates and stores numbered call tickets ("senhas") for the open ticket batch, and also passes
 * single lookups and saves through to the injected SenhaPainelRepository. gerarSenha first fetches
 * the open batch from a new LoteSenhaPainelService. It links the ticket to one owning document,
 * then picks the number: random with collision probing, or sequential from the batch's start
 * value. The number is saved before it is returned. The held `senha` field is the object that the
 * no-argument saveOrUpdate and isDirty act on, so setSenha must be called before either of them.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainelRepository;

import java.util.List;
import java.util.Random;

public class SenhaPainelService extends VelvonorService<SenhaPainel> {

  /**
   * Edited ticket; set through setSenha and read by saveOrUpdate() and isDirty().
   */
  protected SenhaPainel senha;
  /**
   * One generator per service instance, reused by every gerarSenha call on it.
   */
  private Random gerador = new Random();

  @Override
  protected SenhaPainelRepository getRepository() {
    return this.getInjector().getInstance(SenhaPainelRepository.class);
  }

  public void saveOrUpdate() {
    this.getRepository().saveOrUpdate(senha);
  }

  public void saveOrUpdate(SenhaPainel object) {
    this.getRepository().saveOrUpdate(object);
  }

  public SenhaPainel find(Long id) {
    return this.getRepository().find(id);
  }

  public SenhaPainel getUltimaSenhaGerada() {
    return this.getRepository().getUltimaSenhaGerada();
  }

  public Integer getSenhaAuxiliarVenda(AuxiliarVenda auxiliar) {
    return this.getRepository().getSenhaAuxiliarVenda(auxiliar);
  }

  public Integer getSenhaContaGourmet(ContaGourmet contaGourmet) {
    return this.getRepository().getSenhaContaGourmet(contaGourmet);
  }

  public Integer getSenhaNFCe(NotaFiscalConsumidor notafiscal) {
    return this.getRepository().getSenhaNFCe(notafiscal);
  }

  public List<SenhaPainel> findAll() {
    return this.getRepository().findAll();
  }

  public SenhaPainel getSenha() {
    return senha;
  }

  public void setSenha(SenhaPainel senha) {
    this.senha = senha;
  }

  public Integer getQuantidadeSenhasLote(LoteSenhaPainel lote) {
    return this.getRepository().getQuantidadeSenhasLote(lote);
  }

  public boolean numeroJaSorteado(LoteSenhaPainel lote, Integer senha) {
    return this.getRepository().numeroJaSorteado(lote, senha);
  }

  /**
   * Returns the saved number, or null after posting an error status when no batch is open or a
   * random batch has no free number left.
   */
  public Integer gerarSenha(AuxiliarVenda auxiliarVenda, NotaFiscalConsumidor nfc, ContaGourmet contaGourmet) {
    // The open batch is looked up on every call, so a batch opened or closed in between is picked
    // up; with no open batch the method skips to the error status and null at the end.
    LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
    LoteSenhaPainel lote = serviceLote.findLoteAberto();
    if (lote != null) {
      SenhaPainel novaSenha = new SenhaPainel();
      novaSenha.setLote(lote);

      // Only one owner is linked, in this order of precedence: the sale helper, then the NFC-e,
      // then the gourmet account, which is set even when it is null.
      if (auxiliarVenda != null) {
        novaSenha.setAuxiliarVenda(auxiliarVenda);
      } else if (nfc != null) {
        novaSenha.setNotaFiscalConsumidor(nfc);
      } else {
        novaSenha.setContaGourmet(contaGourmet);
      }

      // Any batch type other than SEQUENCIAL, including another enum value added later, takes the
      // random path.
      if (!lote.getTipoSenha().equals(ParametroGourmet.TipoSenha.SEQUENCIAL)) {
        Integer numero = gerador.nextInt(999) + 1;
        // A taken number is followed by the next one (999 wraps to 1); after 999 tries the batch
        // is full. Each try is a query.
        for (int tentativas = 1; this.numeroJaSorteado(lote, numero); tentativas++) {
          // The check runs after the taken test, so the value at tentativas 999 is the last one
          // tested; with the wrap that covers all 999 values from 1 to 999 before giving up.
          if (tentativas >= 999) {
            MessageHelper.createErrorStatus("Todas as senhas do lote já foram utilizadas, você deve iniciar uma nova sequência nos parâmetros do gourmet!");
            return null;
          }
          numero = numero % 999 + 1;
        }
        novaSenha.setSenha(numero);
      } else {
        // Verificar se na lista e vazia para pegar o numero inicial, caso contrario
        // pegar o ultimo numero + 1
        if (this.getQuantidadeSenhasLote(lote) == 0) {
          // The number is the batch start plus the count of tickets already in it: with
          // inicioSequencia 100 and three saved tickets the new one is 103, and an empty batch
          // yields 100 itself.
          novaSenha.setSenha(lote.getInicioSequencia() + this.getQuantidadeSenhasLote(lote));
        } else
          novaSenha.setSenha(lote.getInicioSequencia() + this.getQuantidadeSenhasLote(lote));
      }
      // Saving before returning makes the new number count in later numeroJaSorteado and
      // getQuantidadeSenhasLote queries.
      this.saveOrUpdate(novaSenha);
      return novaSenha.getSenha();
    }
    MessageHelper.createErrorStatus("Não há sequência iniciada, você deve iniciar nos parâmetros do gourmet!");
    return null;
  }

  @Override
  public boolean isDirty() {
    return this.isDirtyObject(senha);
  }

}
