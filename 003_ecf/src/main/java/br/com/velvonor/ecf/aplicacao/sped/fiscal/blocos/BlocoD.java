/*
 * Builds the D-block records for transport documents from a list of CT-e objects and a list of
 * fiscal documents that may carry one, writing CT-es from the first list before those from the
 * second. An accepted CT-e gets a D100 header, a D101 when ICMS partilha applies, and a D190
 * summary. In the first list, codes 101, 102 and 110 produce a D100 flagged as cancelled and no
 * D190.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroD100;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroD101;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroD190;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

public class BlocoD extends Bloco {

    /**
     * These empty initial lists are replaced by the constructor arguments, which may be null; null
     * skips the section.
     */
    private List<Cte> ctes = Lists.newArrayList();
    private List<DocumentoFiscal> documentosFiscais = Lists.newArrayList();

    public BlocoD(List<Cte> ctes, List<DocumentoFiscal> documentosFiscais){
    this.ctes=ctes;
    this.documentosFiscais=documentosFiscais;
  }

    @Override
    public void adicionarRegistro() throws IOException{

      if(ctes!=null){
          for(Cte cte:ctes){

              // CT-es without an id are skipped, as are any whose code is neither "100" nor a
              // cancelled code.
              if(cte.getId() != null){

                  boolean isCteCancelado = cte.getCodigoRetorno() != null && (cte.getCodigoRetorno().equals("101") || cte.getCodigoRetorno().equals("102") || cte.getCodigoRetorno().equals("110"));

                  if(cte.getCodigoRetorno() != null && ((cte.getCodigoRetorno().equals("100")) || isCteCancelado)){
                      addRegistro(new RegistroD100(cte, isCteCancelado));

                      if(cte.isCteComIcmsPartilha()){
                          addRegistro(new RegistroD101(cte));
                      }

                      if(!isCteCancelado){
                          addRegistro(new RegistroD190(cte));
                      }

                  }

              }
          }
      }

      if (documentosFiscais!=null) {

          for (DocumentoFiscal doc : documentosFiscais) {

              // CT-es reached through a fiscal document get no return-code check; D101 and D190
              // are built from the document rather than the CT-e.
              if (doc.getCte() != null) {

                  addRegistro(new RegistroD100(doc.getCte()));

                  if (doc.getCte().isCteComIcmsPartilha()) {
                      addRegistro(new RegistroD101(doc));
                  }
                  addRegistro(new RegistroD190(doc));
              }



          }
      }


    }
}
