package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;

import com.google.inject.Injector;

import org.apache.log4j.Logger;

/**
 * Classe responsável por capturar creração de qualquer objeto dentro da aplicação. Ela recupera
 * diretamente o Injector, não precisando ser gerado novamente.
 */
public abstract class InjectorHelper {

  //~ Constructors =============================================================

  /**
   * Construtor da classe.
   */
  private InjectorHelper() {
  } // end constructor

  //~ Methods ==================================================================

  /**
   * Método responsável por retornar o atributo injector.
   * 
   * @return O atributo injector.
   */
  public static final Injector getInjector() {

    // Verifica se o plugin existe.
    if (Bootstrap.getDefault() == null) {
      // Callers get null here, so getInstance below throws NullPointerException when the bootstrap
      // is absent.
      Logger.getLogger(InjectorHelper.class).error("O PLUGIN ESTA NULL! Que diabos tu est\u00e1 fazendo??");
      return null;
    } // end if

    return Bootstrap.getDefault().getInjector();
  } // end method getInjector

  /**
   * Método responsável por recuperar a instancia de um objeto baseado em classe informada.
   * 
   * @param <T> Tipo desse objeto.
   * @param clazz Classe a ser recuperada a instancia do objeto.
   * @return A instancia do objeto solicitado.
   */
  public static <T> T getInstance(Class<T> clazz) {
    // Depends on getInjector returning non-null; there is no guard for a missing bootstrap.
    return getInjector().getInstance(clazz);
  } // end method getInstance

} // end class
