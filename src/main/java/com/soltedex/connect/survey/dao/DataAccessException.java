package com.soltedex.connect.survey.dao;

public class DataAccessException extends RuntimeException
{
}
