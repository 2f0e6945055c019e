insert into person (name, age) values ('Ann', 31), ('Bob', 27), ('Cy', 45);
