package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * The flag column here is ativa, not ativo. Keep the SQL in step with the Empresa table.
 */
public class EmpresaCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a Empresa a soft delete: the row keeps its id and only ativa turns false.
		descriptor.getQueryManager().setDeleteSQLString("update Empresa set ativa = false where id = #ID");
	}

}
